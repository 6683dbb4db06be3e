package com.caldelix.socket;

/**
 * Builds and parses colon-separated packets of the form type:id:endpoint:data, keeping the type as
 * an int and as text.
 */
class SocketPacket {
    /**
     * Indexes: 0 type, 1 id, 2 endpoint, 3 data; a part that is never set stays null.
     */
    private final String[] parts = new String[4];
    private int type;

    public SocketPacket(int type, String id, String endpoint, String data) {
        this.type = type;
        this.parts[1] = id;
        this.parts[0] = type + "";
        this.parts[2] = endpoint;
        this.parts[3] = data;
    }

    public SocketPacket(String data) {
        // A limit of 4 keeps colons inside the data, so "3::/chat:a:b" gives "3", "", "/chat",
        // "a:b". Shorter input leaves the later parts null.
        String[] split = data.split(":", 4);
        for (int i = 0; i < split.length; i++) {
            parts[i] = split[i];
            // A non-numeric first part makes parseInt throw NumberFormatException.
            if (i == 0)
                type = Integer.parseInt(split[i]);
        }
    }

    public SocketPacket(int type, String endpoint, String data) {
        this(type, null, endpoint, data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Null parts render as empty: type 3 with a null id, endpoint "" and data "x" builds
            // ":3:::x", and substring(1) drops the leading colon to give "3:::x".
            sb.append(':');
            if (parts[i] != null)
                sb.append(parts[i]);
        }
        return sb.substring(1);
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return parts[1];
    }

    public void setId(String id) {
        this.parts[1] = id;
    }

    public String getEndpoint() {
        return parts[2];
    }

    public String getData() {
        return parts[3];
    }
}
