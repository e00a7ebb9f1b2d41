package app.ipc;

/**
 * Binder 接口描述与交易名查找
 */
public interface DescriptorLookup {
    /**
     * 查找描述
     *
     * @return 描述
     */
    String getDescriptor();

    /**
     * 获取交易名称
     *
     * @return 交易名
     */
    String getTransactionName(int transactionCode);
}
