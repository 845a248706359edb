package org.velreren.net.convert;

/**
 * Turns the bytes of a response into T and says whether T is a successful answer.
 */
public interface ResponseConverter<T> {

    /**
     * May throw; HttpManager turns the exception into an HttpException for the callback.
     */
    T convert(byte[] data, String charsetName) throws Exception;

    /**
     * False makes the request fail even though the bytes converted.
     */
    boolean isSuccessData(T data);
}
