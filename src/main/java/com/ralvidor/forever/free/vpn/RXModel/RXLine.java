package com.ralvidor.forever.free.vpn.RXModel;

/** The line info: the zip of the regions for app_lang and its md5. */
public class RXLine {
    public String app_lang;
    public ZipInfo line_zip_info;

    public static class ZipInfo {
        public String line_zip_md5;
        public String line_zip_url;
    }
}
