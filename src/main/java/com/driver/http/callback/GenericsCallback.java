/*
 * Turns an OkHttp response body into the callback's type argument. The body text is returned as it
 * is when that argument is String, and is otherwise passed to the serializer given at
 * construction. The other callback hooks return null or do nothing, so subclasses override the
 * ones they need.
 */
package com.driver.http.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T>
{
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator)
    {
        mGenericsSerializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException
    {
        String string = response.body().string();
        T bean;
        
        // Reads T from the direct superclass's type arguments, so the instance must be a subclass
        // that names a concrete class, e.g. new GenericsCallback<User>(s){...} yields User;
        // otherwise a cast here throws.
        Class<T> entityClass = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        if (entityClass == String.class) {
            bean = (T) string;
        } else {
            bean = mGenericsSerializator.transform(string, entityClass);
        }

        return bean;
    }

    @Override
    public T parseJsonResponse(String json, int id)throws Exception
    {
        return null;
    }

    @Override
    public void onCacheResponse(T response)
    {

    }

    @Override
    public T parseCacheResponse(String json, int id) throws Exception
    {
        return null;
    }

    @Override
    public void onResponse(T response) {

    }

    @Override
    public void onError(int ret,int code,String message) {

    }
}
