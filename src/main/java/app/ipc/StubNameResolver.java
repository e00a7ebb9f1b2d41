/*
 * Builds a table from transaction code to name by reflecting over the fields whose names start
 * with TRANSACTION_ on the class named descriptor + "$Stub", then answers lookups from that table.
 * A missing class or an unreadable field only prints a stack trace, leaving the table partly or
 * fully empty.
 */
package app.ipc;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Stub名称解析器
 */
public final class StubNameResolver implements DescriptorLookup {
    public final String descriptor;
    public final HashMap<Integer, String> transactionNames = new HashMap<>();

    /**
     * Binder 接口描述查找实现类
     *
     * @param descriptor 描述符
     */
    public StubNameResolver(String descriptor) {
        this.descriptor = descriptor;
        try {
            // 获取Stub类
            Class<?> stubClass =
                    Class.forName(descriptor + "$Stub");

            // 遍历Stub类的字段
            for (Field field : stubClass.getDeclaredFields()) {
                // 如果字段名字不是以 TRANSACTION_ 开始，跳过
                if (!field.getName().startsWith("TRANSACTION_")) {
                    continue;
                }
                // 读取交易码并记录去掉前缀后的名字
                field.setAccessible(true);
                // The Class object is passed where an instance would go, so each matching field
                // must be static and readable as an int.
                int id = field.getInt(stubClass);
                // Example: TRANSACTION_start is stored as start. A later field with the same code
                // replaces the earlier name.
                String name = field.getName().replaceFirst("TRANSACTION_", "");
                transactionNames.put(id, name);
            }
        } catch (ClassNotFoundException | IllegalAccessException exception) {
            // 打印堆栈跟踪
            exception.printStackTrace();
        }
    }

    @Override
    public String getDescriptor() {
        return descriptor;
    }

    @Override
    public String getTransactionName(int transactionCode) {
        // An unknown code gives null, as does every code when the Stub class could not be loaded.
        return transactionNames.containsKey(transactionCode)
                ? transactionNames.get(transactionCode) : null;
    }
}
