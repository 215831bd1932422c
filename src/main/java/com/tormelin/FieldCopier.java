/*
 * Copies the value of every public field, inherited ones included, from one object onto another by
 * reflection.
 */
package com.tormelin;

import java.lang.reflect.Field;

public class FieldCopier {


    /**
     * A field that cannot be copied, such as a final field, has its stack trace printed and is
     * skipped, so the remaining fields are still copied.
     */
    public static <T> void copyFields(T source, T target) {

        // 获取source对象的Class对象
        Class<?> sourceClass = source.getClass();

        // 获取source的所有public字段
        Field[] fields = sourceClass.getFields();

        for (Field field : fields) {

            try {
                // 将source字段的值复制到target字段中
                field.set(target, field.get(source));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }
}
