/*
 * Encodes and decodes alarm packets made of a 20-byte header of five ints (type, command, status,
 * device id, body length) followed by a body. parseResponse reads the header at offsets 0, 4, 8,
 * 12 and 16, checks it, copies out the body and sends the body's fields to one AlarmCallback
 * method chosen by command code. serialize writes the same five fields in the same order, and the
 * public builders use it to make outgoing request packets.
 */
package com.smarthome.yunctrl.sdk.packet;

import com.smarthome.yunctrl.sdk.YunCallbacks.AlarmCallback;
import com.smarthome.yunctrl.sdk.util.ByteUtil;
import com.smarthome.yunctrl.sdk.entity.PacketHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommandCodec {
    /**
     * Returns false only for a rejected packet or a thrown exception. Unknown commands, and bodies
     * too short for their command, call no callback but still return true.
     */
    public boolean parseResponse(AlarmCallback callback, byte[] data) {
        boolean result = true;
        try {
             // packet must carry a 20-byte header plus a payload
             if (data.length <= 20)
            {
                result = false;
            }
            else
            {
                PacketHeader ph = new PacketHeader();
                ph.setType(ByteUtil.bytesToInt(data, 0));
                ph.setCommand(ByteUtil.bytesToInt(data, 4));
                ph.setStatus(ByteUtil.bytesToInt(data, 8));
                ph.setDevId(ByteUtil.bytesToInt(data, 12));
                ph.setBodyLength(ByteUtil.bytesToInt(data, 16));
                // A response must have status 0 and a body that fits after the header. Bytes past
                // the body are ignored: with 30 bytes of data, a body length of 10 passes and 11
                // fails.
                if (ph.getStatus() !=0 || ph.getBodyLength()<=0 || ph.getBodyLength() > data.length - 20) {
                    result = false;
                }
                else
                {
                    byte[] bs = new byte[ph.getBodyLength()];
                    System.arraycopy(data,20,bs,0,ph.getBodyLength());
                    // Codes 32 to 35 each pass only the body's first byte to their own callback.
                    switch(ph.getCommand())
                    {
                        case 33:
                        {
                            if (bs.length >=1)
                                callback.OnAlarmCf(bs[0]);
                            break;
                        }
                        case 35:
                        {
                            if (bs.length >=1)
                                callback.OnAlarmClean(bs[0]);
                            break;
                        }
                        case 34:
                        {
                            if (bs.length >=1)
                                callback.OnAlarmJf(bs[0]);
                            break;
                        }
                        case 32:
                        {
                            if (bs.length >=1)
                                callback.OnAlarmBf(bs[0]);
                            break;
                        }
                        case 80:
                        {
                            // A 4-byte body carries just the int, so -1 takes the place of the
                            // missing byte. A body of 5 or more bytes adds byte 4, and a body of 1
                            // to 3 bytes calls nothing.
                            if (bs.length ==4)
                            {
                                int ret =ByteUtil.bytesToInt(bs,0);
                                callback.OnAlarmState(ret,-1);
                            }
                            else
                            {
                                if(bs.length >=5)
                                {
                                    int ret =ByteUtil.bytesToInt(bs,0);
                                    callback.OnAlarmState(ret,bs[4]);
                                }
                            }
                            break;
                        }
                        case 81:
                        {
                            if (bs.length ==4)
                            {
                                int ret =ByteUtil.bytesToInt(bs,0);
                                callback.OnAlarmRecord(ret,-1,-1, "");
                            }
                            else
                            {
                                // The record layout is an int count at offset 0, a next flag at 4,
                                // a record number at 5 and a string read from offset 6. Bodies of
                                // 5 to 25 bytes produce no callback.
                                if(bs.length >=26)
                                {
                                    int iRecNum =ByteUtil.bytesToInt(bs,0);
                                    byte iNextFlag = bs[4];
                                    byte iRecNo = bs[5];
                                    String strDate = ByteUtil.bytesToString(bs,6);
                                    callback.OnAlarmRecord(iRecNum,iNextFlag ,iRecNo,strDate);
                                }
                            }
                            break;
                        }

                        default:break;
                    }
                }
            }
        } catch (Exception e)
        {
            // Any exception ends up here, including one from null data, a null callback or a
            // throwing callback method.
            result = false;
        }
        return result;
    }

    // Writes the five header fields in order; returns null on failure
    private byte[] serialize(PacketHeader header) {
        // If writing fails, the stack trace is printed and null is returned.
        byte[] data = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(ByteUtil.intToBytes(header.getType()));
            dos.write(ByteUtil.intToBytes(header.getCommand()));
            dos.write(ByteUtil.intToBytes(header.getStatus()));
            dos.write(ByteUtil.intToBytes(header.getDevId()));
            dos.write(ByteUtil.intToBytes(header.getBodyLength()));
            data = bos.toByteArray();
        }catch(IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    public byte[] buildAlarmSetting(int nUserID)
    {
        PacketHeader header= new PacketHeader();
        header.setType(3);
        header.setCommand(33);
        // Requests carry status 1, while parseResponse accepts only status 0 in a response.
        header.setStatus(1);
        header.setDevId(nUserID);
        header.setBodyLength(27);
        byte bt[]  = serialize(header);
        // The body holds 27 bytes. Bytes 0 to 19 stay zero, byte 20 is set to 19 and bytes 21 to
        // 26 are set to -1, which is 0xFF. The packet is the header followed by this body.
        byte[] retData = new byte[header.getBodyLength()];
        int flag =19;
        int type=20;
        int initStat =-1;
        retData[type]=(byte)flag;
        for(int i=0;i<6;i++)
        {
            retData[type+i+1] = (byte)initStat;
        }
        byte []packet=new byte[bt.length+retData.length];
        System.arraycopy(bt, 0, packet, 0, bt.length);
        System.arraycopy(retData, 0, packet, bt.length, retData.length);
        return packet;
    }

    public byte[] buildStateQuery(int nUserID)
    {
        PacketHeader header= new PacketHeader();
        header.setType(3);
        header.setCommand(80);
        header.setStatus(1);
        header.setDevId(nUserID);
        // With a body length of 0, the packet is the header alone. parseResponse would reject a
        // packet shaped like this, because it requires a positive body length.
        header.setBodyLength(0);
        byte bt[] = serialize(header);
        byte []packet =new byte[bt.length];
        System.arraycopy(bt, 0, packet, 0, bt.length);
        return packet;
    }
}
