package com.valnenor.dropsend.app.net.network.datamodels;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropsend API returns a JSON object containing the API response in json format.
 * That json object has "data" property. That property can have arbitrary type so we introduce it via generics.
 *
 * @param <T> type of "data" property
 */
public abstract class BaseResponse<T> {

    /**
     * A subclass that declares its own TAG hides this one. Which constant is read depends on the
     * class named in the expression.
     */
    public static final String TAG = "{BaseResponse}";
    @Expose
    protected T data;
    @Expose
    protected String message;
    @Expose
    protected Long status;
    /**
     * Starts empty, so a response without an errors key yields an empty list. An explicit JSON
     * null overwrites it with null.
     */
    @Expose
    protected List<SimpleError> errors = new ArrayList<SimpleError>();

    /**
     * Returns status code of response (not http code!)
     */
    public Long getStatus() {
        return status;
    }

    /**
     * Returns data section of the response
     */
    public T getData() {
        return data;
    }

    /**
     * Returns text message from the backend. Can be shown to user
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns List of simple errors
     */
    public List<SimpleError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "GetFoldersResponse{" +
                "status=" + status +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", errors=" + errors +
                '}';
    }
}
