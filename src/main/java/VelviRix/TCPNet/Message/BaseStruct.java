/*
 * Gives message classes JSON encoding and decoding through one shared Jackson mapper. Only public
 * fields are read and written, under their exact Java names. Getters and setters are ignored, and
 * byte[] fields travel as Base64 text.
 */
package VelviRix.TCPNet.Message;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * 消息结构的JSON编解码：公有字段按原名读写，byte[]为Base64
 */
public class BaseStruct {
    /**
     * Unknown JSON keys are skipped instead of failing, so a peer may send extra fields.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public String toJson() throws IllegalAccessException {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // Only the message text of the Jackson error is kept.
            throw new IllegalAccessException(e.getMessage());
        }
    }

    /**
     * 用JSON填充target的公有字段，解析失败时打印异常
     */
    public <T> void unJson(byte[] json, T target) {
        try {
            // Fills the existing target in place, so fields absent from the JSON keep their
            // current values.
            MAPPER.readerForUpdating(target).readValue(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
