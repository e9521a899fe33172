/*
 * Builds one command packet from a start byte, a category, a type and an optional payload. The
 * packet is framed by two 0x61 header bytes and two 0x62 tail bytes, and ends with a checksum
 * byte.
 */
package com.zalrivel.draw.model;

public class CmdInfo {

    private byte start = 0;     // 起始位
    private byte category = 1;     // 类别
    private byte type = 0;     // 类别号
    private byte data[] = null;    // 数据


    public int getStart() {
        return start;
    }

    public void setStart(byte start) {
        this.start = start;
    }

    public int getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 将指令转换为字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytePacket() {
        // 创建一个字节数组
        int size = 10;
        // Ten fixed bytes frame the payload; with no payload a single zero byte is sent in its
        // place, giving 11 bytes.
        if (data != null) {
            size = size + data.length;
        } else {
            size += 1;
        }
        byte result[] = new byte[size];
        // 将起始位填入结果数组
        result[0] = 0x61;   // 指令包头0x6161
        result[1] = 0x61;
        result[2] = start;
        result[3] = 1;
        result[4] = category;
        result[5] = type;
        // The cast keeps only the low 8 bits of the length, so a 300-byte payload is reported as
        // 44.
        result[6] = (data != null) ? (byte) data.length : 1;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                result[i + 7] = data[i];
            }
        } else {
            result[7] = 0;
        }
        result[size - 3] = (byte) 0x62;   //包尾0x62
        result[size - 2] = (byte) 0x62;
        byte checksum = 0;

        // Sums from the start byte at index 2 through the first 0x62 tail byte at size-3; the
        // second tail byte is left out.
        for (int i = 2; i < result.length - 2; i++) {
            checksum += result[i];
        }

        // Negating makes the summed bytes plus the checksum total zero modulo 256. With default
        // fields and no payload the sum is 0+1+1+0+1+0+0x62 = 101, so the checksum is 0x9B.
        checksum = (byte) (0 - checksum);
        result[size - 1] = checksum;  // 校验和
        return result;
    }

}
