package cc.mstudy.mspfm.http;

/**
 * 请求数据回调接口
 */
public interface HttpDataListener<T> {
    /**
     * 成功请求数据回调
     */
    public void onDataChanged(T t);

    /**
     * 请求数据错误回调
     */
    public void onError(String msg, int errorCode);
}
