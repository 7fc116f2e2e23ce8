/*
 * Builds a box-structured binary record in memory and serializes it big-endian: a 4-byte total
 * size, a 4-byte type code, an optional version byte plus 24 flag bits, then either raw data or
 * nested child records, never both. The constructors fix the header length at 8 bytes, or 12 when
 * a version is given. setData and addChild attach the payload and recompute the size. A parent
 * adds up its children's sizes only when its own size is updated, so children must be complete
 * before they are added.
 */
package app.atom;

public class Atom{

    public int type;
    public byte[] data;
    public Atom[] children;
    public int size;
    /**
     * -1 marks "no version/flags header"; any negative value is treated this way, so only 0 to 127
     * add the 4 extra header bytes.
     */
    public byte version;
    public int flags;

    public Atom(String type){
    
        size = 8;
        this.type = fourccToInt(type);
        data = null;
        children = null;
        version = -1;
        flags = 0x000000;

    }

    public Atom(String type,byte version,int flags){

        size = 12;
        this.type = fourccToInt(type);
        data = null;
        children = null;
        this.version = version;
        this.flags = flags;
        

    }

    /**
     * Refused when children already exist or the array is null; the array is stored as given.
     */
    public boolean setData(byte[] data){

        if(children != null || data == null){

            return false;

        }

        this.data = data;
        updateSize();

        return true;
    }

    public final int fourccToInt(String fourcc){

        int result = 0x00000000;

        result |= ((byte)fourcc.charAt(0))<<24;
        result |= ((byte)fourcc.charAt(1))<<16;
        result |= ((byte)fourcc.charAt(2))<<8;
        result |= (byte)fourcc.charAt(3);

        return result;
    }

    public final void updateSize(){

        // Example: a versioned atom with 4 data bytes gives 12 + 4 = 16.
        size = (version >= 0) ? 12: 8;

        if(data != null){

            size += data.length;

        }else if(children != null){

            for(Atom a: children){

                size += a.size;

            }
        }

    
    }

    public boolean addChild(Atom atom){

        if(data != null || atom == null){

            return false;

        }

        // Grows the array by one per call, keeping insertion order, which is the order toBytes
        // writes children.
        Atom[] tmp = new Atom[(children != null)?children.length+1: 1];
        if(children != null){

            System.arraycopy(children,0,tmp,0,children.length);

        }
        tmp[tmp.length-1] = atom;
        children = tmp;
        updateSize();
        return true;

    }

    /**
     * Hex dump of toBytes, eight bytes per line, such as "0x00, 0x00, 0x00, 0x08," ending with a
     * newline.
     */
    public String toString(){

        byte[] ary = toBytes();
        String s = "";

        for(int i = 0; i < ary.length; i++){

            if(i % 8 == 0 && i > 0){

                s+= "\n";

            }

            s+= String.format("0x%02X",ary[i]);

            if(i < ary.length-1){

                s+= ",";
                if(i % 8 < 7){

                    s += " ";

                }
            }
        }
        s+= "\n";
        return s;

    }

    public byte[] toBytes(){

        int offset = 0;
        // The buffer length comes from the cached size, so size must match what is written below.
        byte[] result = new byte[size];

        result[offset++] = (byte)(size>>24 & 0xFF);
        result[offset++] = (byte)(size>>16 & 0xFF);
        result[offset++] = (byte)(size>>8  & 0xFF);
        result[offset++] = (byte)(size  & 0xFF);

        result[offset++] = (byte)(type>>24 & 0xFF);
        result[offset++] = (byte)(type>>16 & 0xFF);
        result[offset++] = (byte)(type>>8  & 0xFF);
        result[offset++] = (byte)(type  & 0xFF);

        if(version >=0){

            result[offset++] = version;
            // Only the low 24 bits of flags are written.
            result[offset++] = (byte)(flags>>16 & 0xFF);
            result[offset++] = (byte)(flags>>8  & 0xFF);
            result[offset++] = (byte)(flags  & 0xFF);

        }

        if(data != null){

            System.arraycopy(data,0,result,offset,data.length);


        }else if(children != null){

            for(Atom child:children){

                byte[] b = child.toBytes();
                System.arraycopy(b,0,result,offset,b.length);
                offset += b.length;
           }

        }


        return result;

    }

    /**
     * Dot-separated path: "a.b" finds the first child of type a, then its child b. Only the first
     * match is followed, and null comes back when nothing matches.
     */
    public Atom getChild(String path){

        if(children == null){

            return null;

        }

        String[] names = path.split("\\.",2);


        for(Atom a:children){

            if(a.getType().equals(names[0])){

                if(names.length == 1){

                    return a;

                }else{

                    return a.getChild(names[1]);

                }
            }
        }


        return null;

    }

    public String getType(){

        String type = "";
         type += (char)((byte)(this.type>>24 & 255));
        type += (char)((byte)(this.type>>16 & 255));
        type += (char)((byte)(this.type>>8& 255));
        type += (char)((byte)(this.type & 255));


        return type;
    }

}
