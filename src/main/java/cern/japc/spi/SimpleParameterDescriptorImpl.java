/*
 * Describes a simple parameter through three mutable flags: monitorable, readable and writable.
 * Each is set one by one after construction, while the type, the cycle and transaction flags and
 * the extra characteristics are fixed.
 */
package cern.japc.spi;

import cern.japc.SimpleParameterDescriptor;
import cern.japc.Type;

/**
 * Descriptor of a simple parameter; it is neither cycle dependent nor transactional and has no extra
 * characteristics.
 */
public class SimpleParameterDescriptorImpl implements SimpleParameterDescriptor {

    private static final long serialVersionUID = 1L;

    /**
     * Each flag stays false until its setter is called, so a descriptor fresh from the constructor
     * is neither monitorable, readable nor writable.
     */
    private boolean monitorable;
    private boolean readable;
    private boolean writable;

    public SimpleParameterDescriptorImpl() {
    }

    @Override
    public Type getType() {
        return Type.SIMPLE;
    }

    @Override
    public String getExtraCharacteristic(String characteristicName) {
        return null;
    }

    @Override
    public boolean isCycleDependent() {
        return false;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public boolean isMonitorable() {
        return monitorable;
    }

    public void setMonitorable(boolean monitorable) {
        this.monitorable = monitorable;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    @Override
    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }
}
