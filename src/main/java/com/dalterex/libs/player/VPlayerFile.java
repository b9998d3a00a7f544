/*
 * Plain record of a playable file: its name, start and end times, and compression ratio.
 */
package com.dalterex.libs.player;

public class VPlayerFile{
		public  String name = "";
		public  long   startTime = 0;
		public  long   endTime  = 0;
		public  float  compressRaito  = 1;
}
