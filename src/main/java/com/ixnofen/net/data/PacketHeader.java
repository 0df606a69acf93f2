/*
 * Mutable header of four public integer fields, all starting at zero.
 */
package com.ixnofen.net.data;

public class PacketHeader {
	public int appId;
	public int lang;
	public int pid;
	public int send_size; 
}
