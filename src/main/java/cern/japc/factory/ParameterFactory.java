package cern.japc.factory;

import cern.accsoft.commons.jmxdirectory.client.JmxBootstrap;
import cern.japc.DeviceDescriptor;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterDescriptor;
import cern.japc.ParameterCharacteristics;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterExplorer;
import cern.japc.SimpleDescriptor;
import cern.japc.Type;
import cern.japc.ValueDescriptor;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.cache.JapcCache;
import cern.japc.spi.cache.JapcCacheController;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.provider.CachingDescriptorProvider;
import cern.japc.spi.provider.CompositeDescriptorProvider;
import cern.japc.spi.provider.CustomizableDescriptorProvider;
import cern.japc.spi.provider.DefaultDescriptorProvider;
import cern.japc.spi.provider.DescriptorProvider;
import cern.japc.transaction.TransactionalParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It is thread-safe, the descriptor provider should have a singleton behavior, at least for
 * DeviceDescriptor.
 */
@SuppressWarnings("deprecation")
public abstract class ParameterFactory implements IParameterFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParameterFactory.class);

    public static final String FACTORY_ID = "cern.japc.factory.ParameterFactory";

    public static final String DESCRIPTOR_PROVIDER_ID = "cern.japc.spi.provider.DescriptorProvider";

    protected static final String DEFAULT_FACTORY_CLASS = "cern.japc.factory.DefaultParameterFactory";

    private static final String DIR_SERVICE_PROVIDER = "cern.japc.ext.dirservice.DirServiceDescriptorProvider";

    public static final String SYSPROP_JAPC_DIRSERVICE_PROVIDER_ENABLED = "japc.dirservice.desc.provider.enabled";

    private static final String FGC_PROVIDER = "cern.fgc.japc.fgcDescriptorProvider";

    public static final String SYSPROP_JAPC_FGC_PROVIDER_DISABLED = "japc.fgc.desc.provider.disabled";

    /**
     * If the Java system property has this key then any call to {@link Parameter#set} or {@link Parameter#setAsync}
     * will do nothing.
     */
    public static final String SYSPROP_JAPC_IGNORE_SET = "japc.parameter.ignore.set";

    /**
     * Holds one factory per lookup ID. It is only accessed from static synchronized methods, which
     * guard it with the class lock.
     */
    private static final Map<String,ParameterFactory> factoryIdInstanceMap = new HashMap<String,ParameterFactory>();

    private static final ParameterCharacteristics defaultParameterCharacteristics;

    /**
     * Shared empty collection returned for null input. It is reused across calls and must never be
     * modified.
     */
    private static final Collection<ParameterUrl> NO_PARAMETER_URLS = new ArrayList<ParameterUrl>( 0 );

    private final ParameterDecorations decorations = new ParameterDecorations();
    /**
     * This flag is read only when the descriptor provider is first built in getDescriptorProvider.
     */
    private boolean unknownParameterSupported = true;
    private DescriptorProvider descriptorProvider;

    static {
        // Boolean.getBoolean is true only when the property equals "true" ignoring case. It is
        // read once at class load, so later changes have no effect on the default characteristics.
        final boolean defWcSOn = Boolean.getBoolean("default.wildcard.subscription.on");
        defaultParameterCharacteristics = defWcSOn ? ParameterCharacteristicsFactory.getWildcardCharacteristics() :
                ParameterCharacteristicsFactory.getNormalCharacteristics();
    }

    protected ParameterFactory() {
    }

    /**
     * Gets the new instance of the ParameterFactory. The class name is first looked up in the Java system property
     * with the default factory ID; if not found, the default implementation
     * cern.japc.factory.DefaultParameterFactory is used.
     * 
     * @return the instance of the factory
     * @see #newInstance(String)
     */
    public static synchronized ParameterFactory newInstance() {
        // The cache key is FACTORY_ID, the same key newInstance(String) uses for that ID.
        // Whichever of the two runs first creates the shared instance.
        ParameterFactory factory = factoryIdInstanceMap.get( FACTORY_ID );
        if (factory == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "Creating ParameterFactory using default ID " + FACTORY_ID );
            }
            // The class name comes from the system property FACTORY_ID, or DEFAULT_FACTORY_CLASS
            // otherwise. Failure to create the fallback throws a FactoryConfigurationError.
            factory = (ParameterFactory) findInstance( FACTORY_ID, DEFAULT_FACTORY_CLASS, true );
            factoryIdInstanceMap.put( FACTORY_ID, factory );
            // The JMX bootstrap runs only when this method creates the factory, not on later
            // cached calls. Any property value other than "true" (case ignored) disables it, and
            // an unset property enables it.
            final boolean enableJmxBootstrap = Boolean.parseBoolean(
                    System.getProperty("japc.jmx.bootstrap.enabled", "true"));
            if (enableJmxBootstrap) {
                JmxBootstrap.start("japc-core", new HashMap<String, String>());
            }
        }
        return factory;
    }

    /**
     * Gets the new instance of the ParameterFactory. This method first tries to locate the Java system property with
     * given <code>factoryId</code> key and finds the class name for the factory. If not found then the
     * <code>factoryId</code> itself is used as the class name.
     * 
     * @param factoryId the factory lookup unique identifier
     * @return the instance of the factory
     * @see #newInstance()
     */
    public static synchronized ParameterFactory newInstance( String factoryId ) {
        ParameterFactory factory = factoryIdInstanceMap.get( factoryId );
        if (factory == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "Creating ParameterFactory using provided ID " + factoryId );
            }
            // The factoryId doubles as the fallback class name, so an ID with no matching system
            // property must itself be a loadable class name.
            factory = (ParameterFactory) findInstance( factoryId, factoryId, true );
            factoryIdInstanceMap.put( factoryId, factory );
        }
        return factory;
    }

    /**
     * Adds additional factory instance if it is possible to obtain it in the factory specific way.
     * 
     * @param factoryId the factory lookup unique identifier
     * @param parameterFactory the factory to set
     */
    protected static synchronized void addParameterFactory( final String factoryId,
            final ParameterFactory parameterFactory ) {
        // A null factory is ignored. A non-null one replaces any factory already registered under
        // the same ID.
        if (parameterFactory != null) {
            factoryIdInstanceMap.put( factoryId, parameterFactory );
        }

    }

    /**
     * Adds the device descriptor to the set of explicitly defined device descriptors.
     * 
     * @param deviceName the name (i.e. key) of the device descriptor to add
     * @param deviceDescriptor the device descriptor to add, <code>null</code> to remove device descriptor if it
     *        exists
     */
    public static void addDeviceDescriptor( String deviceName, DeviceDescriptor deviceDescriptor ) {
        CustomizableDescriptorProvider.addDeviceDescriptor( deviceName, deviceDescriptor );
    }

    /**
     * Adds the parameter descriptor to the set of explicitly defined parameter descriptors. Device descriptor of given
     * parameter will be used for all parameters that belong to that device.
     * 
     * @param parameterName the fully-qualified name (i.e. key) of the parameter descriptor to add
     * @param parameterDescriptor the parameter descriptor to add, <code>null</code> to remove parameter descriptor if it
     *        exists
     */
    public static void addParameterDescriptor( String parameterName, ParameterDescriptor parameterDescriptor ) {
        CustomizableDescriptorProvider.addParameterDescriptor( parameterName, parameterDescriptor );
    }

    /**
     * Adds the value descriptor to the set of explicitly defined value descriptors. Device descriptor will be used for
     * all parameters that belong to that device.
     * 
     * @param parameterName the fully-qualified name (i.e. key) of the value descriptor to add
     * @param valueDescriptor the value descriptor, <code>null</code> to remove value descriptor if it exists
     */
    public static void addValueDescriptor( String parameterName, ValueDescriptor valueDescriptor ) {
        CustomizableDescriptorProvider.addValueDescriptor( parameterName, valueDescriptor );
    }

    /**
     * Adds explicitly defined parameter descriptor and value descriptor. Additionally it tries to discover and add
     * device descriptor, based on the parameter name (that has the device name inside it).
     * 
     * @param parameterName the fully-qualified name (i.e. key) of the descriptors to add
     * @param parameterDescriptor the parameter descriptor to add
     * @param valueDescriptor the value descriptor to add
     */
    public static void addParameterAndValueDescriptor( String parameterName,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor ) {
        CustomizableDescriptorProvider.addParameterAndValueDescriptor( parameterName, parameterDescriptor,
                valueDescriptor );
    }

    /**
     * Attempts to add all three kind of descriptors, explicitly defined parameter and value descriptors and tries to
     * discover and add device descriptor, based on the parameter name (that has the device name inside it).
     * 
     * @param parameterName the fully-qualified name (i.e. key) of the descriptors to add
     * @param deviceDescriptor the device descriptor to add
     * @param parameterDescriptor the parameter descriptor to add
     * @param valueDescriptor the value descriptor to add
     */
    public static void addAllDescriptors( String parameterName, DeviceDescriptor deviceDescriptor,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor ) {
        CustomizableDescriptorProvider.addAllDescriptors( parameterName, deviceDescriptor, parameterDescriptor,
                valueDescriptor );
    }

    /**
     * Indicates whether "unknown" parameters are supported by this factory. An "unknown" parameter is a parameter that
     * has no <code>ParameterDescriptor</code> registered with the underlaying descriptor provider, and therefore no
     * construction information.
     * <p>
     * This "unknown parameter" support scheme is used for legacy compatibility and by default it is supported.
     * <p>
     * It is important to know that even with "unknown parameter" support enabled, <em>a {@link ParameterException} may
     * still occur</em> when getting new parameter and that is the case if the parameter never existed. Also these
     * "disguised" parameters might not support the {@link Parameter#getParameterDescriptor()},
     * {@link Parameter#getParameterExplorer()} and {@link Parameter#getValueDescriptor()} methods.
     * <p>
     * Note that setting this to <code>false</code> will only prevent creation of <em>future</em> "disguised"
     * parameters. Existing parameters are NOT affected and they will be handled normally.
     * 
     * @return <code>true</code> if JAPC will support parameters that do not have <code>ParameterDescriptor</code>
     *         registered, <code>false</code> otherwise
     */
    public boolean isUnknownParameterSupported() {
        return unknownParameterSupported;
    }

    /**
     * Sets whether the "unknown" parameters are supported with future parameter instances. See
     * {@link #isUnknownParameterSupported()} for details on "unknown parameter" support.
     * <p>
     * This method will only affect <em>future</em> "unknown" parameters, which will not be created (this factory will
     * throw the parameter creation exception to the caller instead). However, existing unknown parameters will still be
     * working after the change.
     * 
     * @param unknownParameterSupported if <code>true</code>, "unknown" parameters will be supported in the event of
     *        missing parameter descriptor
     */
    public void setUnknownParameterSupported( final boolean unknownParameterSupported ) {
        this.unknownParameterSupported = unknownParameterSupported;
    }

    /** {@inheritDoc} */
    public final TransactionalParameter newParameter( final String deviceName, final String propertyName ) throws ParameterException {
        return newParameter( new ParameterUrlImpl( deviceName, propertyName ) );
    }

    /** {@inheritDoc} */
    public final TransactionalParameter newParameter( final String parameterName ) throws ParameterException {
        return newParameter( new ParameterUrlImpl( parameterName ) );
    }

    /** {@inheritDoc} */
    public final TransactionalParameter newParameter( final ParameterUrl parameterUrl ) throws ParameterException {
        return newParameter( parameterUrl, defaultParameterCharacteristics );
    }

    /** {@inheritDoc} */
    public final TransactionalParameter newParameter( final String parameterName,
            final cern.japc.ParameterCharacteristics parameterCharacteristics ) throws ParameterException {
        return newParameter( new ParameterUrlImpl( parameterName ), parameterCharacteristics );
    }

    /** {@inheritDoc} */
    public final TransactionalParameter newParameter( final ParameterUrl parameterUrl,
            final cern.japc.ParameterCharacteristics parameterCharacteristics ) throws ParameterException {
        final InternalParameterCharacteristics ipc;
        // Internal characteristics are used as-is, not copied. Any other implementation is wrapped
        // in a new InternalParameterCharacteristics.
        if (parameterCharacteristics instanceof InternalParameterCharacteristics) {
            ipc = (InternalParameterCharacteristics) parameterCharacteristics;
        } else {
            ipc = new InternalParameterCharacteristics( parameterCharacteristics );
        }
        return newParameterImpl( parameterUrl, ipc );
    }

    public ParameterExplorer newParameterExplorer() {
        return null;
    }

    /**
     * Returns the <code>DeviceDescriptor</code> that corresponds to given <code>deviceName</code>.
     * 
     * @param deviceName the name of the device the descriptor is requested for
     * @return the corresponding descriptor or <code>null</code>
     */
    public DeviceDescriptor getDeviceDescriptor( String deviceName ) {
        return getDescriptorProvider().findDeviceDescriptor( deviceName );
    }

    /**
     * Bulk version of {@link #getDeviceDescriptor(String)} method.
     * 
     * @param deviceNames name of devices to retrieve descriptors
     * @return the corresponding descriptors
     */
    public Map<String, DeviceDescriptor> getDeviceDescriptors( Collection<String> deviceNames ) {
        return getDescriptorProvider().findDeviceDescriptors(deviceNames);
    }

    /**
     * Returns the <code>ParameterDescriptor</code> that corresponds to given parameterName. If parameter does not
     * contain field part then collection of fields (if any) is discarded and only the corresponding parameter
     * descriptor is returned. If leading field name is specified and corresponding parameter descriptor contains a Map
     * Descriptor with key being the leading field name, then the value descriptor is returned.
     * 
     * @param parameterName the name of the parameterName (and its field names) the descriptor is requested for
     * @return the corresponding descriptor or <code>null</code>
     */
    public ParameterDescriptor getParameterDescriptor( String parameterName ) throws ParameterException {
        return getParameterDescriptor( new ParameterUrlImpl( parameterName ) );
    }

    /**
     * Returns the <code>ParameterDescriptor</code> that corresponds to given parameter URL. If parameter URL does not
     * contain field part then collection of fields (if any) is discarded and only the corresponding parameter
     * descriptor is returned. If leading field name is specified and corresponding parameter descriptor contains a Map
     * Descriptor with key being the leading field name, then the value descriptor is returned.
     * 
     * @param parameterUrl the parameter URL the descriptor is requested for
     * @return the corresponding descriptor or <code>null</code>
     */
    public ParameterDescriptor getParameterDescriptor( ParameterUrl parameterUrl ) throws ParameterException {
        // The lookup drops the field part. A field is only resolved below when the descriptor's
        // type is MAP.
        ParameterDescriptor descriptor = getDescriptorProvider().findParameterDescriptor(
                parameterUrl.getDevicePlusProperty() );
        // A field on a non-map descriptor is ignored and the device/property descriptor is
        // returned as is.
        if (parameterUrl.hasFieldName() && descriptor != null && descriptor.getType().equals( Type.MAP )) {
            descriptor = ((MapParameterDescriptor) descriptor).get( parameterUrl.getFieldName() );
            if (descriptor == null) {
                // A field missing from the map yields a default descriptor built from the full
                // name including the field, so this overload does not return null for a known map.
                descriptor = DefaultDescriptorProvider.createDefaultParameterDescriptor( parameterUrl.getParameterName() );
            }
        }
        return descriptor;
    }

    /**
     * Bulk version of {@link #getParameterDescriptor(String)} method. This method handles corner-cases when an
     * unknown parameter with field part is found.
     * 
     * @param parameterNames list of parameter names to describe
     * @return the corresponding descriptors
     */
    public Map<String, ParameterDescriptor> getParameterDescriptors( Collection<String> parameterNames ) throws ParameterException {
        final Collection<ParameterUrl> parUrls = convertParNames2Urls( parameterNames );
        final Map<ParameterUrl, ParameterDescriptor> urlDescriptors = getParameterDescriptorsFromUrls( parUrls );
        return convertParUrls2Names( urlDescriptors );
    }

    /**
     * Bulk version of {@link #getParameterDescriptor(ParameterUrl)} method. This method handles corner-cases
     * when an unknown parameter with field part is found.
     * 
     * @param parameterUrls list of parameters to describe
     * @return the corresponding descriptors
     */
    public Map<ParameterUrl, ParameterDescriptor> getParameterDescriptorsFromUrls( Collection<ParameterUrl> parameterUrls )
            throws ParameterException {
        // Null input is treated as an empty collection and gives an empty map.
        final Collection<ParameterUrl> paramUrls = parameterUrls == null ? NO_PARAMETER_URLS : parameterUrls;
        // URLs that differ only in their field collapse into one device/property name, so the
        // provider is queried once for them.
        final Collection<String> devicePlusProperties = convertParUrls2DevicePlusProperties( paramUrls );

        final Map<String, ParameterDescriptor> descriptors = getDescriptorProvider().findParameterDescriptors(
                devicePlusProperties );
        final Map<ParameterUrl, ParameterDescriptor> urlDescriptors = new HashMap<ParameterUrl, ParameterDescriptor>(
                paramUrls.size() );

        for (final ParameterUrl parameterUrl : paramUrls) {
            ParameterDescriptor descriptor = descriptors.get( parameterUrl.getDevicePlusProperty() );
            // Unlike getParameterDescriptor(ParameterUrl), no default descriptor is created here
            // when the map lacks the field. The entry keeps whatever the map returns.
            if (parameterUrl.hasFieldName() && descriptor != null && descriptor.getType().equals( Type.MAP )) {
                descriptor = ((MapParameterDescriptor) descriptor).get( parameterUrl.getFieldName() );
            }
            // Every URL gets an entry, possibly with a null value, so the result has one key per
            // distinct URL.
            urlDescriptors.put( parameterUrl, descriptor );
        }

        return urlDescriptors;
    }

    /**
     * Returns the <code>ValueDescriptor</code> that corresponds to given parameterName. If leading field name is
     * specified and corresponding value descriptor is a MapDescriptor and key is the leading field name, then the value
     * descriptor is returned.
     * 
     * @param parameterName the name of the parameter the descriptor is requested for
     * @return the corresponding descriptor or <code>null</code>
     */
    public ValueDescriptor getValueDescriptor( String parameterName ) throws ParameterException {
        return getValueDescriptor( new ParameterUrlImpl( parameterName ) );
    }

    /**
     * Returns the <code>ValueDescriptor</code> that corresponds to given parameter URL. If leading field name is
     * specified and corresponding value descriptor is a MapDescriptor and key is the leading field name, then the value
     * descriptor is returned.
     * 
     * @param parameterUrl the parameter URL the descriptor is requested for
     * @return the corresponding descriptor or <code>null</code>
     */
    public ValueDescriptor getValueDescriptor( ParameterUrl parameterUrl ) throws ParameterException {
        // When the field's device/property value is not a map, or is missing, this falls through
        // to a lookup by the full name including the field.
        if (parameterUrl.hasFieldName()) {
            final String devicePropertyName = parameterUrl.getDevicePlusProperty();
            final ValueDescriptor valueDescriptor = getDescriptorProvider().findValueDescriptor( devicePropertyName );
            if (valueDescriptor != null && valueDescriptor.getType().equals( Type.MAP )) {
                return ((MapDescriptor) valueDescriptor).get( parameterUrl.getFieldName() );
            }
        }
        return getDescriptorProvider().findValueDescriptor( parameterUrl.getParameterName() );
    }

    /**
     * Bulk version of {@link #getValueDescriptor(String)} method. This method handles corner-cases when an
     * unknown parameter with field part is found.
     * 
     * @param parameterNames list of parameters to describe
     * @return the corresponding descriptors
     */
    public Map<String, ValueDescriptor> getValueDescriptors( Collection<String> parameterNames ) throws ParameterException {
        final Collection<ParameterUrl> parUrls = convertParNames2Urls( parameterNames );
        final Map<ParameterUrl, ValueDescriptor> urlDescriptors = getValueDescriptorsFromUrls( parUrls );
        return convertParUrls2Names( urlDescriptors );
    }

    /**
     * Bulk version of {@link #getValueDescriptor(ParameterUrl)} method. This method handles corner-cases when an
     * unknown parameter with field part is found.
     * 
     * @param parameterUrls list of parameters to describe
     * @return the corresponding descriptors
     */
    public Map<ParameterUrl, ValueDescriptor> getValueDescriptorsFromUrls( Collection<ParameterUrl> parameterUrls )
            throws ParameterException {
        // Null input is treated as an empty collection and gives an empty map.
        final Collection<ParameterUrl> paramUrls = parameterUrls == null ? NO_PARAMETER_URLS : parameterUrls;
        final Collection<String> devicePlusProperties = convertParUrls2DevicePlusProperties( paramUrls );

        final Map<String, ValueDescriptor> descriptors = getDescriptorProvider()
                .findValueDescriptors( devicePlusProperties );
        final Map<ParameterUrl, ValueDescriptor> urlDescriptors = new HashMap<ParameterUrl, ValueDescriptor>(
                paramUrls.size() );

        for (final ParameterUrl parameterUrl : paramUrls) {
            ValueDescriptor descriptor = descriptors.get( parameterUrl.getDevicePlusProperty() );
            // The map lookup applies only to descriptors of type MAP. Other descriptors are kept
            // whole even when a field is given.
            if (parameterUrl.hasFieldName() && descriptor != null && descriptor.getType().equals( Type.MAP )) {
                descriptor = ((MapDescriptor) descriptor).get( parameterUrl.getFieldName() );
            }
            urlDescriptors.put( parameterUrl, descriptor );
        }

        return urlDescriptors;
    }

    /**
     * Returns the provider of descriptors that this factory is using. If it has not been set, it instantiates the new
     * one. The instantiation process is as follows: first the user-defined provider is tried, then the customizable,
     * fgc and directory service providers, and the default provider is added if
     * {@link #isUnknownParameterSupported()} is <code>true</code> or no other provider was found. The instantiation
     * process may produce default descriptors, if the new descriptors need to be instantiated for "unknown
     * parameters".
     * <p>
     * The method must not throw the {@link ParameterException}.
     * 
     * @return the provider for descriptors of devices, parameters, multiplexed classes and value descriptors
     */
    public final synchronized DescriptorProvider getDescriptorProvider() {
        // The composite provider is built once, on first use, under this instance's lock. Later
        // changes to the system properties or to unknownParameterSupported do not change which
        // providers it contains.
        if (descriptorProvider == null) {
            // Providers are added in a fixed order: user-defined, customizable, fgc, directory
            // service, default. The CompositeDescriptorProvider receives them in that order.
            final List<DescriptorProvider> providerList = new ArrayList<DescriptorProvider>( 10 );
            DescriptorProvider provider;

            // A user-defined provider is only loaded when the system property
            // DESCRIPTOR_PROVIDER_ID names a class. Failures yield null here and are skipped, so
            // this method does not throw for a missing class.
            provider = (DescriptorProvider) findInstance( DESCRIPTOR_PROVIDER_ID, null, false );
            if (provider != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug( "Loaded user defined descriptor provider : " + provider.getClass().getName() );
                }
                providerList.add( provider );
            }

            provider = new CustomizableDescriptorProvider();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "Loaded customizable descriptor provider : " + provider.getClass().getName() );
            }
            providerList.add( provider );

            // Presence of the property alone disables the fgc provider, whatever its value, even
            // "false".
            final boolean fgcProviderDisabled = System.getProperty( SYSPROP_JAPC_FGC_PROVIDER_DISABLED ) != null;
            if (!fgcProviderDisabled) {
                provider = (DescriptorProvider) createInstance( FGC_PROVIDER, false );
                if (provider != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug( "Loaded fgc descriptor provider : " + provider.getClass().getName() );
                    }
                    // The fgc provider is wrapped in a cache, and that cache is registered with
                    // the global cache controller. The cast relies on CachingDescriptorProvider
                    // being a JapcCache.
                    provider = new CachingDescriptorProvider( provider );
                    JapcCacheController.getInstance().registerCache( (JapcCache) provider );

                    providerList.add( provider );
                }
            }

            // Unlike the fgc switch, the directory service provider is opt-in. Presence of the
            // property with any value enables it.
            final boolean dsProviderEnabled = System.getProperty( SYSPROP_JAPC_DIRSERVICE_PROVIDER_ENABLED ) != null;
            if (dsProviderEnabled) {
                provider = (DescriptorProvider) createInstance( DIR_SERVICE_PROVIDER, false );
                if (provider != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug( "Loaded directory service descriptor provider : " + provider.getClass().getName() );
                    }
                    providerList.add( provider );
                }
            }

            // The default provider goes last, so the providers added before it are in the list
            // ahead of the default.
            if (unknownParameterSupported || providerList.size() == 0) {
                provider = new DefaultDescriptorProvider();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug( "Loaded default descriptor provider : " + provider.getClass().getName() );
                }
                providerList.add( provider );
            }

            descriptorProvider = new CompositeDescriptorProvider( providerList.toArray( new DescriptorProvider[providerList.size()] ) );
        }
        return descriptorProvider;
    }

    /**
     * Creates the parameter with specified descriptors and no pre-determined characteristics.
     * 
     * @deprecated use {@link #newParameterImpl(ParameterUrl, ParameterDescriptor, ValueDescriptor,
     *             InternalParameterCharacteristics)}
     */
    @Deprecated
    protected abstract TransactionalParameter newParameterImpl( ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor ) throws ParameterException;

    /**
     * Creates the parameter with given descriptors and parameter characteristics.
     */
    protected abstract TransactionalParameter newParameterImpl( ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
            InternalParameterCharacteristics parameterCharacteristics ) throws ParameterException;

    /**
     * Null input yields the shared empty collection, and each name is parsed into its own
     * ParameterUrl.
     */
    static final Collection<ParameterUrl> convertParNames2Urls( Collection<String> parameterNames ) {
        if (parameterNames == null) {
            return NO_PARAMETER_URLS;
        }
        final List<ParameterUrl> urls = new ArrayList<ParameterUrl>( parameterNames.size() );

        for (final String parName : parameterNames) {
            urls.add( new ParameterUrlImpl( parName ) );
        }

        return urls;
    }

    /**
     * A set is used so that URLs sharing a device/property are requested from the provider only
     * once.
     */
    static final Set<String> convertParUrls2DevicePlusProperties( Collection<ParameterUrl> parameterUrls ) {
        final Collection<ParameterUrl> parUrls = parameterUrls == null ? NO_PARAMETER_URLS : parameterUrls;
        final Set<String> parNames = new HashSet<String>( parUrls.size() );

        for (final ParameterUrl parUrl : parUrls) {
            parNames.add( parUrl.getDevicePlusProperty() );
        }

        return parNames;
    }

    /**
     * Keys become getParameterName(). Two URLs with the same parameter name would leave one entry,
     * and which one survives depends on HashMap iteration order.
     */
    static final <T> Map<String, T> convertParUrls2Names( Map<ParameterUrl, T> map ) {
        final Map<String, T> resultMap = new HashMap<String, T>( map.size() );
        for (final Map.Entry<ParameterUrl, T> entry : map.entrySet()) {
            resultMap.put( entry.getKey().getParameterName(), entry.getValue() );
        }
        return resultMap;
    }

    /*
     * Main method to create new parameters. Fetches descriptors, performs error handling, applies decorations and
     * instantiates the proper parameter class.
     */
    private TransactionalParameter newParameterImpl( ParameterUrl parameterUrl,
            InternalParameterCharacteristics parameterCharacteristics ) throws ParameterException {
        LOGGER.debug( "Creating Parameter {}[{}]", parameterUrl, parameterCharacteristics );

        // The parameter descriptor is always looked up without the field part, and its absence
        // always fails creation with a ParameterException.
        final ParameterDescriptor parameterDescriptor = findNonNullParameterDescriptor( parameterUrl.getDevicePlusProperty() );
        // A null value descriptor is passed on to the implementation rather than rejected here.
        final ValueDescriptor valueDescriptor = findValueDescriptorConsideringFieldName( parameterUrl );

        return instantiateParameterWithInterceptors( parameterUrl, parameterDescriptor, valueDescriptor,
                parameterCharacteristics );
    }

    /*
     * Finds appropriate value descriptor with due consideration to the filtering field name.
     */
    private ValueDescriptor findValueDescriptorConsideringFieldName( final ParameterUrl parameterUrl )
            throws ParameterException {
        // With a field, the value descriptor of the device/property must be a MapDescriptor. Null
        // yields null, and any other descriptor is a configuration error. The public
        // getValueDescriptor falls back to a full-name lookup in that case instead of throwing.
        if (parameterUrl.hasFieldName()) {

            // use the parameter name without field name
            final ValueDescriptor vd = getDescriptorProvider().findValueDescriptor( parameterUrl.getDevicePlusProperty() );
            if (vd == null) {
                return null;
            }
            if (vd instanceof MapDescriptor) {
                return ((MapDescriptor) vd).get( parameterUrl.getFieldName() );
            }
            throw new ParameterException( "Configuration error: MapParameterValue must have MapDescriptor, found " + vd );

        }
        return getDescriptorProvider().findValueDescriptor( parameterUrl.getParameterName() );
    }

    private TransactionalParameter instantiateParameterWithInterceptors( ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
            InternalParameterCharacteristics parameterCharacteristics ) throws ParameterException {

        // Decoration order matters: the field-filtering adapter wraps the real parameter first,
        // and the ignore-set decorator is applied to the outermost result.
        TransactionalParameter parameter = instantiateParameterInterceptingFieldNames( parameterUrl,
                parameterDescriptor, valueDescriptor, parameterCharacteristics );
        // ignoreset parameter decorator
        parameter = decorations.applyIgnoreSetParameterDecoratorIfNecessary( parameter );

        return parameter;
    }

    /*
     * Wraps actual parameter implementation inside a new ParameterAdapter if field name was specified.
     */
    private TransactionalParameter instantiateParameterInterceptingFieldNames( ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
            InternalParameterCharacteristics parameterCharacteristics ) throws ParameterException {

        if (!parameterUrl.hasFieldName()) {
            return newParameterImpl( parameterUrl, parameterDescriptor, valueDescriptor, parameterCharacteristics );
        }

        // field Name specified, so wrap up the Parameter Instance with adaption code
        final String parameterNameWithoutField = parameterUrl.getDevicePlusProperty();

        // The field's descriptor must be a SimpleDescriptor or this cast throws
        // ClassCastException. A null descriptor passes the cast unchanged.
        final SimpleDescriptor descriptorForAdapter = (SimpleDescriptor) valueDescriptor;
        final MapDescriptor descriptorForAdaptedParameter = (MapDescriptor) getDescriptorProvider().findValueDescriptor(
                parameterNameWithoutField );

        // record the field name in the additional information of the characteristics
        parameterCharacteristics.getAdditionalInformation().put( "fieldName", parameterUrl.getFieldName() );

        // When the caller passed an InternalParameterCharacteristics, newParameter hands over that
        // same object. The "fieldName" entry put above therefore stays in the caller's
        // characteristics.
        final TransactionalParameter instantiatedParameter = newParameterImpl( parameterUrl.cloneWithoutField(),
                parameterDescriptor, descriptorForAdaptedParameter, parameterCharacteristics );

        return decorations.applyFieldFilteringParameterAdapter( parameterUrl, descriptorForAdapter,
                instantiatedParameter );
    }

    /*
     * Attains and returns the appropriate parameter descriptor, throwing an exception otherwise.
     */
    private ParameterDescriptor findNonNullParameterDescriptor( final String parameterName )
            throws ParameterException {
        // The name passed in is the device/property without any field, so map parameters resolve
        // to their whole descriptor here.
        final ParameterDescriptor parameterDescriptor = getDescriptorProvider().findParameterDescriptor( parameterName );
        if (parameterDescriptor != null) {
            return parameterDescriptor;
        }

        throw new ParameterException( "couldn't find descriptor for " + parameterName );
    }

    /**
     * Resolves a class name from the system property keyed by factoryId. If that property is
     * unset, or names a class that cannot be created, the fallback class name is used. The failure
     * from the property's class is never raised; only the fallback's failure can be, when
     * shouldFail is true. With no fallback, shouldFail decides between an error and null.
     */
    private static Object findInstance( String factoryId, String fallbackClassName, boolean shouldFail ) {
        String classname = System.getProperty( factoryId );
        if (classname != null) {
            // Creation is attempted with shouldFail false so that a bad property value falls
            // through to the fallback instead of aborting.
            Object o = createInstance( classname, false );
            if (o != null) {
                return o;
            }
        }

        if (fallbackClassName == null) {
            if (shouldFail) {
                throw new FactoryConfigurationError( "Provider for " + factoryId + " cannot be found", null );
            }
            return null;
        }

        return createInstance( fallbackClassName, shouldFail );
    }

    /**
     * Returns a new instance made through the no-argument constructor. For the four exception
     * kinds caught below, it either throws a FactoryConfigurationError or returns null, depending
     * on shouldFail.
     */
    private static Object createInstance( String classname, boolean shouldFail ) {
        ClassLoader classLoader = null;
        FactoryConfigurationError error = null;

        try {
            // The context class loader is tried first so provider classes visible only to the
            // calling application can be loaded. If reading it throws, or it is null, this class's
            // own loader is used instead.
            classLoader = Thread.currentThread().getContextClassLoader();
        } catch (Exception ce) {
            classLoader = ParameterFactory.class.getClassLoader();
        }

        if (classLoader == null) {
            classLoader = ParameterFactory.class.getClassLoader();
        }

        try {
            Class<?> spiClass = classLoader.loadClass( classname );
            return spiClass.newInstance();
        } catch (SecurityException x) {
            error = new FactoryConfigurationError( x.toString() );
        } catch (ClassNotFoundException x) {
            error = new FactoryConfigurationError( "Class " + classname + " not found" );
        } catch (InstantiationException x) {
            error = new FactoryConfigurationError( "Class " + classname + " could not be instantiated" );
        } catch (IllegalAccessException x) {
            error = new FactoryConfigurationError( x.toString() );
        }

        // Only reachable after one of the catch blocks above, so error is non-null here.
        if (shouldFail) {
            throw error;
        } else {
            return null;
        }
    }
}
