/*
 * Turns bytes into uppercase hex, two digits per byte, so {10, -1} becomes "0AFF".
 */
package com.common.util.codec.hex;

public class HexEncoder {

  public static String toHex(byte[] val)
  {
    String res="";
    for ( int i=0; i<val.length; i++ ) {
      String part=Integer.toHexString(0x000000ff&val[i]);
      if ( part.length()==1 ) part="0"+part;
      part=part.toUpperCase();
      res+=part;
    }
    return res;
  }
}
