package com.iqiyi.passportsdk.thirdparty;

/**
 * 第三方登录的回调接口
 */
public interface ThirdpartyLoginCallback {

    /**
     * Called only from loginWithThirdparty here, once per attempt including retries.
     */
    void onStart();

    void onToast(String toastMsg);

    /**
     * 有需要传递的code码，但code码错误
     *
     * @param code 错误码
     * @param dftMsg 错误信息
     */
    void onCodeError(String code, String dftMsg);

    void onSuccess();

    /**
     * 有需要传递的code码，但code码错误
     *
     * @param code 错误码
     * @param dftMsg 错误信息
     */
    void onCodeFailure(String code, String dftMsg);

    /**
     * code码不存在
     */
    void onFailure();

    /**
     * Reached for code "P00801".
     */
    void onNeedVerify();

    /**
     * Reached for code "P00803".
     */
    void onNeedBind();

    /**
     * Reached for code "P00807".
     */
    void onNeedRegister();

}
