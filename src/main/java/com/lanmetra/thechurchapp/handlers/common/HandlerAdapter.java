package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter that picks a Handler subclass from the JSON itself and falls back to the plain
 * delegate otherwise.
 */
public final class HandlerAdapter extends TypeAdapter
{
    public static final TypeAdapterFactory FACTORY = new HandlerAdapterFactory();

    private final Gson gson;
    private final TypeAdapter delegate;
    private final TypeToken<?> typeToken;

    public HandlerAdapter(Gson gson, TypeToken<?> typeToken, TypeAdapter delegate)
    {
        this.gson = gson;
        this.typeToken = typeToken;
        this.delegate = delegate;
    }

    /*
		Initial read pass from Gson object.
		This override provides the JsonReader instance to readHandler, which uses custom logic
		for picking the Handler subclass type and then completing the deserialization with Gson.
	 */
    @Override public Object read( final JsonReader reader ) throws IOException
    {
        return( readHandler( reader ) );
    }

    @Override public void write( final JsonWriter writer, final Object object )
    {
        writeHandler( writer, (Handler)object );
    }

    public Handler readHandler( JsonReader reader ) throws IOException
    {
        Handler instance = null;

        // A JSON null consumes its token and yields a null handler, not an exception.
        if( reader.peek() == JsonToken.NULL )
        {
            reader.nextNull();
        }
        else
        {
            // Pick the handler subclass from the first array element, if any
            // The tree is read as any element, so an array reaches the branch below.
            JsonElement jsonTree = gson.getAdapter( JsonElement.class ).read( reader );
            JsonArray jsonArray = jsonTree.isJsonArray() ? jsonTree.getAsJsonArray() : null;
            // Only the first array element decides the subclass; an empty array gives no type
            // object.
            JsonElement typeElement = ( ( jsonArray != null ) && ( jsonArray.size() > 0 ) ? jsonArray.get( 0 ) : null );
            JsonObject typeObject = ( ( typeElement != null ) && typeElement.isJsonObject() ) ? typeElement.getAsJsonObject() : null;
            // Both CreateHandler and the delegate fallback may leave instance null, which is then
            // returned as is.
            if( typeObject != null ) instance = Handler.CreateHandler( typeObject );

            // Complete parsing with gson
            if( instance != null ) instance.createGsonBuilder().create().fromJson( typeObject, instance.getClass() );
            else if( jsonTree.isJsonObject() ) instance = (Handler)delegate.fromJsonTree( jsonTree.getAsJsonObject() );
        }

        return( instance );
    }

    /**
     * Writing produces no output; serialized handlers come out empty.
     */
    public void writeHandler( JsonWriter writer, Handler handler )
    {

    }

}
