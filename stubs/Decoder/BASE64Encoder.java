package Decoder;

/** Stand-in for the BASE64Encoder jar that no registry serves: MIME Base64 (76-character lines) over java.util.Base64. */
public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return java.util.Base64.getMimeEncoder().encodeToString(bytes);
    }
}
