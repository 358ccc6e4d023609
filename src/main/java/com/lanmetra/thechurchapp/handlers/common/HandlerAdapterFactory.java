package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Gives every Handler type a HandlerAdapter around Gson's own adapter for that type.
 */
final class HandlerAdapterFactory implements TypeAdapterFactory
{
	@Override
	@SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
	{
		// Null tells Gson this factory does not handle the type, so Gson asks the next one.
		if (!Handler.class.isAssignableFrom(type.getRawType())) return null;

		// getDelegateAdapter skips this factory, so the wrapped adapter is never another
		// HandlerAdapter.
		return (TypeAdapter<T>) new HandlerAdapter(gson, type, gson.getDelegateAdapter(this, type));
	}
}
