/*
 * A mutable descriptor for a single value. The constructor fixes the value type and derives a
 * length from it: Integer.MAX_VALUE for array types and 1 otherwise. For the six enum-bearing
 * value types it also requires a non-null enum type. Setters fill in the remaining metadata after
 * construction, and getters mostly return what was stored. A few getters derive their result:
 * getUnit turns null into an empty string, getFormatPattern chooses a default by value type, and
 * isDiscrete depends on whether a bit pattern is set. The descriptor always reports one entry
 * named "value" and returns itself for any name, and toString builds a multi-line dump from the
 * getters.
 */
package cern.japc.spi.value;

import cern.japc.BitPattern;
import cern.japc.EnumType;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleValueStandardMeaning;
import cern.japc.Type;
import cern.japc.ValueType;
import cern.japc.spi.value.core.AbstractValueDescriptor;

import java.util.Arrays;
import java.util.HashMap;

/**
 * {@link SimpleDescriptor} 的基本实现
 */
public class SimpleDescriptorImpl extends AbstractValueDescriptor implements SimpleDescriptor {
    /**
     * Fixed serial version, so serialized instances stay compatible only while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 5013507971255918468L;

    /**
     * 只有一个元素的字符数组
     */
    private static final String[] VALUE_STRING_ARRAY = new String[]{"value"};
    /**
     * 没有元素的字符串数组
     */
    private static final String[] UNDEFINED_STRING_ARRAY = new String[0];
    /**
     * 空字符串
     */
    private static final String UNDEFINED_STRING = "";

    /** 最大值 */
    private double maxValue = Double.NaN;
    /** 最小值 */
    private double minValue = Double.NaN;
    /** 格式 */
    private String formatPattern;
    /** 标题 */
    private String title;
    /** 描述 */
    private String description;
    /** 单位 */
    private String unit;

    /** 是否可被过滤 */
    private boolean isFilterable;
    /** 是否依赖周期 */
    private boolean cycleDependent;
    /** 是否可保存 */
    private boolean saveable;

    /** 可表示二进制模型的对象 */
    private BitPattern bitPattern;

    /** 扩展属性的 Map */
    private HashMap<String, String> extraCharacteristicMap;

    /** 关联属性 */
    private String associatedProperty = UNDEFINED_STRING;
    /** 枚举类型 */
    private EnumType enumType;

    /**
     * 值类型
     */
    private ValueType valueType;
    /**
     * 描述长度
     */
    private int length;
    /**
     * 描述行数
     */
    private int rowCount;
    /**
     * 描述列数
     */
    private int columnCount;

    /**
     * 创建一个描述符
     *
     * @param valueType 值类型
     */
    public SimpleDescriptorImpl(ValueType valueType) {
        // Marks every instance as the SIMPLE kind; the value type is kept separately in this
        // class.
        super(Type.SIMPLE);
        this.valueType = valueType;
        // Non-enum descriptors keep enumType null, even when the two-argument constructor is given
        // one.
        enumType = null;
        // Only the length is derived here, while rowCount and columnCount stay 0 until their
        // setters run. For example, an array type gets length Integer.MAX_VALUE and a scalar type
        // gets length 1.
        if (valueType.isArray()) {
            length = Integer.MAX_VALUE;
        } else {
            length = 1;
        }
    }

    /**
     * 创建一个描述符
     *
     * @param valueType 值类型
     * @param enumType 枚举类型
     */
    public SimpleDescriptorImpl(ValueType valueType, EnumType enumType) {
        // Delegates first so the length is derived before the enum check. A null valueType already
        // fails with a NullPointerException inside that constructor, at valueType.isArray().
        this(valueType);
        // Covers the scalar, set, array, set-array and both 2D enum variants, and each of them
        // needs an EnumType.
        if (ValueType.ENUM.equals(valueType)
                || ValueType.ENUM_SET.equals(valueType)
                || ValueType.ENUM_ARRAY.equals(valueType)
                || ValueType.ENUM_SET_ARRAY.equals(valueType)
                || ValueType.ENUM_ARRAY_2D.equals(valueType)
                || ValueType.ENUM_SET_ARRAY_2D.equals(valueType)) {
            if (enumType == null) {
                // Fails at construction rather than leaving an enum descriptor that would later
                // return null from getEnumType.
                throw new IllegalArgumentException("No enumeration type was provided for a value descriptor of type " + valueType);
            }
            // For any other value type the enumType argument is silently ignored.
            this.enumType = enumType;
        }
    }

    @Override
    public String toString() {
        // Each property becomes one "Label= [value]" line, and every value is read through its
        // getter. For that reason the unit shows as an empty string rather than null, and the
        // format pattern shows its derived default.
        StringBuilder sb = new StringBuilder();
        sb.append("Value descriptor for ");
        sb.append(getName());
        sb.append("\n");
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
        sb.append("isCycleDependent=   [");
        sb.append(isCycleDependent());
        sb.append("]\n");
        sb.append("isConstant=         [");
        sb.append(isConstant());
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
        // This label has no brackets and no trailing newline when there are no extras. In that
        // case the "Field count" line, if any, continues on the same line.
        sb.append("Extra charact.=     ");
        if (extraCharacteristicMap != null && !extraCharacteristicMap.isEmpty()) {
            sb.append("\n");
            // The map is non-empty here, so toArray returns a fresh array. Sorting it gives a
            // stable order independent of HashMap iteration, without touching the map.
            String[] ec_names = getExtraCharacteristicNames();
            Arrays.sort(ec_names);
            for (int i = 0; i < ec_names.length; i++) {
                sb.append("  ");
                sb.append(ec_names[i]);
                sb.append("= [");
                sb.append(getExtraCharacteristic(ec_names[i]));
                sb.append("]\n");
            }
        }
        if (isDiscrete()) {
            sb.append("Field count=       [");
            if (bitPattern != null) {
                sb.append(bitPattern.size());
            } else {
                sb.append(0);
            }
            sb.append("]\n");
            if (getBitPattern() != null) {
                // Relies on getFieldNames holding at least size() entries, because it is indexed
                // up to size() - 1.
                String[] fieldNames = getBitPattern().getFieldNames();
                for (int fieldIndex = 0; fieldIndex < getBitPattern().size(); fieldIndex++) {
                    sb.append("Field Title[");
                    // Pads field numbers below 10 to two digits. For example, index 8 prints "09"
                    // and index 9 prints "10".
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
                            // Item indexes print from 0, while the field titles above are numbered
                            // from 1.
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

    /**
     * 获取描述的值类型
     *
     * @return 值类型对象
     */
    @Override
    public ValueType getValueType() {
        return valueType;
    }

    /**
     * 设置是否可以被过滤
     *
     * @param isFilterable 是否可以被过滤
     */
    public void setFilterable(boolean isFilterable) {
        this.isFilterable = isFilterable;
    }

    /**
     * 设置描述长度
     *
     * @param length 描述长度
     */
    public void setLength(int length) {
        // Replaces the length derived in the constructor, with no range check, so any int is
        // accepted.
        this.length = length;
    }

    /**
     * 设置描述行数
     *
     * @param rowCount 描述行数
     */
    public void setRowCount(int rowCount) {
        // Without this call the row count stays 0.
        this.rowCount = rowCount;
    }

    /**
     * 设置描述列数
     *
     * @param columnCount 描述列数
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * 设置最大值
     *
     * @param maxValue 最大值
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 设置最小值
     *
     * @param minValue 最小值
     */
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    /**
     * 设置单位
     *
     * @param unit 单位
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 设置描述
     *
     * @param description 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置格式
     *
     * @param formatPattern 格式
     */
    public void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
    }

    /**
     * 设置是否可保存
     *
     * @param saveable 是否可保存
     */
    public void setSaveable(boolean saveable) {
        this.saveable = saveable;
    }

    /**
     * 设置二进制模型
     *
     * @param bitPattern 二进制模型
     */
    public void setBitPattern(BitPattern bitPattern) {
        // Setting null here turns isDiscrete back to false.
        this.bitPattern = bitPattern;
    }

    /**
     * 设置关联属性
     *
     * @param associatedProperty 关联属性
     */
    public void setAssociatedProperty(String associatedProperty) {
        // The field starts as an empty string, so getAssociatedProperty returns null only after an
        // explicit setAssociatedProperty(null).
        this.associatedProperty = associatedProperty;
    }

    /**
     * 设置是否依赖周期
     *
     * @param cycleDependent 是否依赖周期
     */
    public void setCycleDependent(boolean cycleDependent) {
        this.cycleDependent = cycleDependent;
    }

    /**
     * 添加扩展属性
     *
     * @param key   键
     * @param value 值
     */
    public void addExtraCharacteristic(String key, String value) {
        // The map is created lazily on the first addition, so a descriptor without extras keeps it
        // null, and the getters and toString test for that.
        if (extraCharacteristicMap == null) {
            extraCharacteristicMap = new HashMap<>();
        }
        // Adding an existing key replaces its earlier value.
        extraCharacteristicMap.put(key, value);
    }

    /**
     * 获取简单描述个数
     *
     * @return 1
     */
    @Override
    public int size() {
        return 1;
    }

    /**
     * 返回只有一个的值标签
     *
     * @return 值标签
     */
    @Override
    public String[] getNames() {
        // Every instance returns the same static one-element array.
        return VALUE_STRING_ARRAY;
    }

    /**
     * 根据值标签获取某个描述
     *
     * @param name 值标签
     * @return 简单描述对象
     */
    @Override
    public SimpleDescriptor get(String name) {
        // 因为只有一个值，因此返回自身
        return this;
    }

    /**
     * 获取单位
     *
     * @return 单位
     */
    @Override
    public String getUnit() {
        // Null is replaced by an empty string and stored, so this getter never returns null. A
        // later setUnit(null) is undone again on the next call.
        if (unit == null) {
            unit = UNDEFINED_STRING;
        }
        return unit;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * 获取最小值
     *
     * @return 最小值
     */
    @Override
    public double getMinValue() {
        // Double.NaN until setMinValue is called.
        return minValue;
    }

    /**
     * 获取最大值
     *
     * @return 最大值
     */
    @Override
    public double getMaxValue() {
        // Double.NaN until setMaxValue is called.
        return maxValue;
    }

    /**
     * 是否可被过滤
     *
     * @return 是否可被过滤
     */
    @Override
    public boolean isFilterable() {
        return isFilterable;
    }

    /**
     * 获取长度描述
     *
     * @return 长度描述
     */
    @Override
    public int getLength() {
        return length;
    }

    /**
     * 获取行数描述
     *
     * @return 行数描述
     */
    @Override
    public int getRowCount() {
        return rowCount;
    }

    /**
     * 获取列数描述
     *
     * @return 列数描述
     */
    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 获取格式
     *
     * @return 格式
     */
    @Override
    public String getFormatPattern() {
        // The default is computed on each call and not stored, so it follows the current value
        // type. For example, DOUBLE_ARRAY yields DEFAULT_DECIMAL_FORMAT, while ENUM yields
        // DEFAULT_FORMAT.
        if (formatPattern == null) {
            if (valueType == ValueType.DOUBLE
                    || valueType == ValueType.FLOAT
                    || valueType == ValueType.DOUBLE_ARRAY
                    || valueType == ValueType.FLOAT_ARRAY
                    || valueType == ValueType.DOUBLE_ARRAY_2D
                    || valueType == ValueType.FLOAT_ARRAY_2D) {
                return DEFAULT_DECIMAL_FORMAT;
            } else {
                return DEFAULT_FORMAT;
            }
        }
        return formatPattern;
    }

    /**
     * 是否依赖周期
     *
     * @return 是否依赖周期
     */
    @Override
    public boolean isCycleDependent() {
        return cycleDependent;
    }

    /**
     * 是否可保存
     *
     * @return 是否可保存
     */
    @Override
    public boolean isSaveable() {
        return saveable;
    }

    /**
     * 获取是否可以被表示为二进制模型
     *
     * @return 是否可以被表示为二进制模型
     */
    @Override
    public boolean isDiscrete() {
        // Discreteness is derived only from whether a bit pattern is present; there is no separate
        // flag.
        return bitPattern != null;
    }

    /**
     * 获取二进制模型
     *
     * @return 二进制模型
     */
    @Override
    public BitPattern getBitPattern() {
        return bitPattern;
    }

    /**
     * 获取所有扩展属性标签
     *
     * @return 所有扩展属性标签
     */
    @Override
    public String[] getExtraCharacteristicNames() {
        if (extraCharacteristicMap != null) {
            // Passing the zero-length array makes toArray allocate a new array whenever the map
            // has keys. An empty map gives back the shared zero-length array itself.
            return extraCharacteristicMap.keySet().toArray(UNDEFINED_STRING_ARRAY);
        }
        // No extras were ever added, so the shared empty array is returned.
        return UNDEFINED_STRING_ARRAY;
    }

    /**
     * 根据标签获取某个扩展属性
     *
     * @param name 标签
     * @return 扩展属性
     */
    @Override
    public String getExtraCharacteristic(String name) {
        if (extraCharacteristicMap != null) {
            // Both an absent key and a key explicitly mapped to null yield null.
            if (extraCharacteristicMap.containsKey(name)) {
                return extraCharacteristicMap.get(name);
            }
        }
        return null;
    }

    /**
     * 获取关联属性
     *
     * @return 关联属性
     */
    @Override
    public String getAssociatedProperty() {
        return associatedProperty;
    }

    /**
     * 获取枚举类型
     *
     * @return 枚举类型
     */
    @Override
    public EnumType getEnumType() {
        return enumType;
    }

    /**
     * 根据值获取某个标准意义
     *
     * @param value 值
     * @return 标准意义
     */
    @Override
    public SimpleValueStandardMeaning getStandardMeaning(Object value) {
        // Returns NONE for every value, so no value gets a standard meaning here.
        return SimpleValueStandardMeaning.NONE;
    }

    /**
     * 是否可以设置此对象
     *
     * 默认可以
     *
     * @param value 判断依据
     * @return 是否可以设置此对象
     */
    @Override
    public boolean isSettable(Object value) {
        // Reports every value, including null, as settable.
        return true;
    }

    /**
     * 设置值类型
     *
     * @param valueType 值类型
     */
    public void setValueType(ValueType valueType) {
        // Does not re-derive the length and does not re-check the enum type. Both keep the state
        // set at construction, although getFormatPattern's default follows the new type.
        this.valueType = valueType;
    }
}
