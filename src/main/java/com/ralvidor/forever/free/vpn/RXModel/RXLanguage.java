package com.ralvidor.forever.free.vpn.RXModel;

/** The language pack: where its zip is and its md5. */
public class RXLanguage {
    public Info lang_zip_info;

    public static class Info {
        public String lang_zip_url;
        public String lang_zip_md5;
    }
}
