/*
 * Mutable data holder with a PacketHeader created for each instance, plus an FTP host string, a
 * port, and two integer status fields.
 */
package com.ixnofen.net.data;

/*******************************************************************
 * ptc : IP 얻어오기 결과
 * 
 ******************************************************************/
public class PacketGetFtpListResult {
	public PacketHeader 	header = new PacketHeader();
	public String 			ftp_ip;
	public int 				ftp_port;
	public int 				result;
	public int 				err;
}
