/*
 * Holds one parameter's metadata in public fields that ParameterMetaDataImpl reads directly.
 * Setting the SQL type also fills precision, scale and class name from BaseData's tables.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import java.util.Properties;

public class ParamDescriptor implements TypeDescriptor {

    private static String footprint = "$Revision$";
    public int sqlType; //类型
    public int mode; //模式
    public String typeName; //类型名称
    public int nullable; //是否允许为空
    public boolean signed; //是否是有符号类型
    public int precision; //精度
    public int scale; //小数位数
    public int length; //长度
    public int flags; //标记
    public CharsetConverter converter; //字符转换器
    public String className;

    public ParamDescriptor() {
    }

    public void setSqlType(int type) {
        this.sqlType = type;
        int[] ta = BaseData.getTypeInfo(type);
        // Entries 1 and 2 of the type info give the default precision and scale; -1 in either
        // entry leaves that field as it was.
        if (ta[1] != -1) {
            this.precision = ta[1];
        }
        if (ta[2] != -1) {
            this.scale = ta[2];
        }
        this.className = BaseData.getClassName(type);
    }

    @Override
    public int getScale() {
        return this.scale;
    }

    @Override
    public int getSqlType() {
        return this.sqlType;
    }

    @Override
    public int getPrecision() {
        return this.precision;
    }

    @Override
    public CharsetConverter getCharsetConverter(Properties then) {
        // The Properties argument is not read; the stored converter is returned, and it may be
        // null.
        return this.converter;
    }

}
