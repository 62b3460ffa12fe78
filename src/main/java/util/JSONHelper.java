/*
 * Deserializes JSON bytes with Jackson into a new instance of a sample object's runtime class.
 */
package util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JSONHelper {
    public static Object parseJsonToClass(byte[] data, Object ob) throws JSONHelperException {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Only ob.getClass() is used, never ob's field values; an IOException is rethrown
            // carrying just its message.
            return mapper.readValue(data, ob.getClass());
        } catch (IOException e) {
            throw new JSONHelperException(e.getMessage());
        }
    }
}
