package com.minonix.pudding.newstructure.http.resultmodel;

/**
 * Envelope of a Retrofit answer: result 0 is success.
 */
public class BaseModel {

    public int result;

}
