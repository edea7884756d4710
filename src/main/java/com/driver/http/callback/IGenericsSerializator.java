/*
 * Declares a conversion of a response string into an object of a given class.
 */
package com.driver.http.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
