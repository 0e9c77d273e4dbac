/*
 * Abstract base for simple descriptors that gives fixed answers to every metadata query. The value
 * type is the only thing it leaves to subclasses. Most answers are constants: null strings, false
 * flags except cycle dependence, NaN bounds, no extras and no bit pattern. The three dimension
 * getters derive from getValueType: length, rows and columns become Integer.MAX_VALUE for array
 * types and 1 for scalars. toString reads everything through the overridable getters, so a
 * subclass's overrides change its output.
 */
package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.Type;
import cern.japc.spi.value.core.TypedObject;

/**
 * A descriptor for a simple value, it contains information
 * such as title, description, displayable unit, etc.
 */
public abstract class SimpleDescriptorSupport extends TypedObject implements SimpleDescriptor {
    
    private static final long serialVersionUID = -7440798713892363566L;
    
    /**
     * Shared zero-length array returned as the default list of extra characteristic names.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String[] VALUE_STRING_ARRAY = new String[] {"value"};
    
    /**
     * Constructor.
     */
    public SimpleDescriptorSupport() {
        // Every subclass is tagged SIMPLE.
        super(Type.SIMPLE);
    }
    
    @Override
    public String toString() {
        // Unlike SimpleDescriptorImpl, there is no leading name line, and extra characteristic
        // names keep the order the getter returns.
        StringBuffer sb = new StringBuffer();
        sb.append("Title=              [");
        sb.append(getTitle());
        sb.append("]\n");
        sb.append("Description=        [");
        sb.append(getDescription());
        sb.append("]\n");
        sb.append("Type=               [");
        sb.append(getType().toString());
        sb.append("]\n");
        sb.append("ValueType=          [");
        sb.append(getValueType().toString());
        sb.append("]\n");
        sb.append("AssociatedProperty= [");
        sb.append(getAssociatedProperty());
        sb.append("]\n");
        sb.append("RowCount=           [");
        sb.append(getRowCount());
        sb.append("]\n");
        sb.append("ColumnCount=        [");
        sb.append(getColumnCount());
        sb.append("]\n");
        sb.append("Length=             [");
        sb.append(getLength());
        sb.append("]\n");
        sb.append("Format pattern=     [");
        sb.append(getFormatPattern());
        sb.append("]\n");
        sb.append("isFilterable=       [");
        sb.append(isFilterable());
        sb.append("]\n");
        sb.append("isConstant=         [");
        sb.append(isConstant());
        sb.append("]\n");
        sb.append("isCycleDependent=   [");
        sb.append(isCycleDependent());
        sb.append("]\n");
        sb.append("isDiscrete=         [");
        sb.append(isDiscrete());
        sb.append("]\n");
        sb.append("isSaveable=         [");
        sb.append(isSaveable());
        sb.append("]\n");
        sb.append("MaxValue=           [");
        sb.append(getMaxValue());
        sb.append("]\n");
        sb.append("MinValue=           [");
        sb.append(getMinValue());
        sb.append("]\n");
        sb.append("Unit=               [");
        sb.append(getUnit());
        sb.append("]\n");
        sb.append("Extra charact.=     [");
        // The null check covers overrides that return null, and the getter is called up to three
        // times here.
        if ((getExtraCharacteristicNames() != null) &&
                (getExtraCharacteristicNames().length != 0)) {
            sb.append("\n");
            String[] ec_names = getExtraCharacteristicNames();
            for (int i = 0; i < ec_names.length; i++) {
                sb.append("  ");
                sb.append(ec_names[i]);
                sb.append("= [");
                sb.append(getExtraCharacteristic(ec_names[i]));
                sb.append("]\n");
            }
        }
        // The extras are wrapped in brackets, so with none the line reads "Extra charact.=
        // []".
        sb.append("]\n");
        // isDiscrete is false in this class, so this section prints only when a subclass overrides
        // it.
        if (isDiscrete()) {
            sb.append("Field count=       [");
            if (getBitPattern() != null) {
                sb.append(getBitPattern().size());
            } else {
                sb.append(0);
            }
            sb.append("]\n");
            //
            //  field title and bin field items
            //
            if (getBitPattern() != null) {
                String[] fieldNames = getBitPattern().getFieldNames();
                for (int fieldIndex = 0; fieldIndex < getBitPattern().size(); fieldIndex++) {
                    sb.append("Field Title[");
                    // Pads field numbers below 10 to two digits, for example index 0 prints "01".
                    if ((fieldIndex + 1) < 10) {
                        sb.append("0");
                    }
                    sb.append((fieldIndex + 1));
                    sb.append("]:   [");
                    sb.append(fieldNames[fieldIndex]);
                    sb.append("]\n");

                    String[] fieldItems = getBitPattern().getFieldItems(fieldIndex);
                    if (fieldItems.length > 0) {
                        for (int i = 0; i < fieldItems.length; i++) {
                            sb.append("  Field Item ");
                            sb.append(i);
                            sb.append(":    [");
                            sb.append(fieldItems[i]);
                            sb.append("]\n");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
    
    @Override
    public int size() {
        return 1;
    }
    
    @Override
    public String[] getNames() {
        return VALUE_STRING_ARRAY;
    }
    
    @Override
    public SimpleDescriptor get(String name) {
        return this;
    }
    
    @Override
    public String getUnit() {
        // Null here and in the other string defaults, so toString prints the text "null" unless a
        // subclass overrides it.
        return null;
    }
    
    @Override
    public String getTitle() {
        return null;
    }
    
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public String getFormatPattern() {
        return null;
    }
    
    @Override
    public boolean isDiscrete() {
        return false;
    }
    
    @Override
    public boolean isSaveable() {
        return false;
    }
    
    @Override
    public boolean isCycleDependent() {
        // The only boolean default that is true; the filterable, saveable, discrete and constant
        // flags default to false.
        return true;
    }
    
    @Override
    public BitPattern getBitPattern() {
        return null;
    }
    
    @Override
    public double getMinValue() {
        return Double.NaN;
    }
    
    @Override
    public double getMaxValue() {
        return Double.NaN;
    }
    
    @Override
    public boolean isConstant() {
        return false;
    }
    
    @Override
    public boolean isFilterable() {
        return false;
    }
    
    @Override
    public int getLength() {
        // Derived on every call from getValueType, so it tracks the current value type. A scalar
        // type gives 1.
        if (getValueType().isArray()) {
            return Integer.MAX_VALUE;
        }
        return 1;
    }
    
    @Override
    public int getRowCount() {
        // Only 2D types get an unbounded row count; scalars and 1D arrays report one row.
        if (getValueType().isArray2d()) {
            return Integer.MAX_VALUE;
        }
        return 1;
    }
    
    @Override
    public int getColumnCount() {
        // Either array kind gives Integer.MAX_VALUE. For example, a type whose isArray2d is true
        // gets MAX rows and MAX columns, while a scalar gets 1 and 1.
        if (getValueType().isArray() || getValueType().isArray2d()) {
            return Integer.MAX_VALUE;
        }
        return 1;
    }
    
    @Override
    public String[] getExtraCharacteristicNames() {
        return EMPTY_STRING_ARRAY;
    }
    
    @Override
    public String getExtraCharacteristic(String name) {
        return null;
    }
    
    @Override
    public String getAssociatedProperty() {
        return null;
    }
    
    @Override
    public EnumType getEnumType() {
        return null;
    }
    
    @Override
    public SimpleValueStandardMeaning getStandardMeaning(Object value) {
        // Returns NONE for every value unless a subclass overrides it.
        return SimpleValueStandardMeaning.NONE;
    }
    
    @Override
    public boolean isSettable(Object value) {
        // Accepts any value, including null, by default.
        return true;
    }
}
