/*
 * Holds a server reply: status text and code, a message, and a nested Data block of four string
 * fields, all public. Both toString methods print every field.
 */
package com.zalrivel.draw.model;

public class ServerInfo {
    public String Status;
    public int StatusCode;
    public String Msg;
    public Data Data;

    public class Data {
        public String ObjUrl;
        public String VerterUrl;
        public String DxfDownUrl;
        public String PolygonArea;

        @Override
        public String toString() {
            return "Data [ObjUrl=" + ObjUrl + ", VerterUrl=" + VerterUrl
                    + ", DxfDownUrl=" + DxfDownUrl + ", PolygonArea=" + PolygonArea + "]";
        }

    }

    @Override
    public String toString() {
        return "ServerInfo [Status=" + Status + ", StatusCode=" + StatusCode
                + ", Msg=" + Msg + ", Data=" + Data + "]";
    }

}
