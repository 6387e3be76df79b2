/*
 * Converts a string to the declared type of a reflected field and stores it on an object; XmlUtils
 * uses it to copy element text into public fields.
 */
package com.norlalin.boxwan.model;

import com.norlalin.boxwan.LogUtil;

import java.lang.reflect.Field;

public class FieldUtils {

    //将字符串值按字段类型写入对象
    public static final void setFieldValue(Field field, Object to, String from) {
        // A null field or target is ignored silently.
        if (field == null || to == null) {
            return;
        }

        try {
            // Only the eight primitive types and String are handled; fields of any other type,
            // wrappers like Integer included, are left unchanged.
            if (field.getType().equals(Integer.TYPE)) {
                field.setInt(to, Integer.valueOf(from));
            } else if (field.getType().equals(String.class)) {
                field.set(to, from);
            } else if (field.getType().equals(Float.TYPE)) {
                field.setFloat(to, Float.valueOf(from));
            } else if (field.getType().equals(Boolean.TYPE)) {
                // Boolean.valueOf never fails: "true" in any letter case gives true, and anything
                // else, null included, gives false.
                field.setBoolean(to, Boolean.valueOf(from));
            } else if (field.getType().equals(Byte.TYPE)) {
                field.setByte(to, Byte.valueOf(from));
            } else if (field.getType().equals(Character.TYPE)) {
                // Takes only the first character; an empty or null string throws and is logged.
                field.setChar(to, from.charAt(0));
            } else if (field.getType().equals(Double.TYPE)) {
                field.setDouble(to, Double.valueOf(from));
            } else if (field.getType().equals(Long.TYPE)) {
                field.setLong(to, Long.valueOf(from));
            } else if (field.getType().equals(Short.TYPE)) {
                field.setShort(to, Short.valueOf(from));
            }
        } catch (Exception e) {
            // Parse failures, such as "abc" for an int field, are logged and leave the field as it
            // was.
            LogUtil.logWarning("ReferenceTools", e + "setField error: field name[" + field.getName() + "]" +
                    ", field type[" + field.getType() + "], to[" + to.getClass() + "]from string value[" + from + "]");
        }
    }
}
