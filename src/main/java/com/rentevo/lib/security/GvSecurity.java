package com.rentevo.lib.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.rentevo.lib.profile.GvProfileData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GvSecurity {
	
	public static boolean isDLRuntime() {
		boolean rtn = false;
		try{
			Runtime.getRuntime().exec(GvSecurity.getIMEISV("YzNVPQ==")).destroy();
			rtn = true;
			if (rtn == true) {
				return rtn;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        
		rtn = isFiles(createFiles(GvSecureStatic.rManage));
		
		return rtn;
	}
	 
	public static String getIMEISV(String _rowData) {
		String _rtn = null;
		try{
			_rtn = getSysProperty(getSysProperty(_rowData).replace("%", "A").replace("^", "G").replace("@", "M").replace("#", "F"));
		}catch(Exception e){}
		
		return _rtn;
	}
	
	public static boolean isFileDL() {
		return isFiles(createFiles(GvProfileData.rManage));
	}
	
    private static boolean isFiles(File... file) {
    	boolean result = false;
        for (File f : file) {
            if (f != null && f.exists() && f.isFile()) {
            	result = true;
            	break;
            } else {
            	result = false;
            }
        }
        return result;
    }
    
    // The last entry is resolved relative to external storage
    private static File[] createFiles(char[][] sfiles) {
        File[] rootingFiles = new File[sfiles.length];
    	
        for (int i=0; i < sfiles.length-1; i++) {
    		String path = getNetAlive( sfiles[i]);
        	rootingFiles[i] = new File(getIMEISV(path));
        }
        
        String lastPath = getNetAlive( sfiles[sfiles.length-1]);
        
        rootingFiles[sfiles.length-1] = new File(Environment.getExternalStorageDirectory() +getIMEISV(lastPath));
        
        return rootingFiles;
    }
    
	// Returns the modification time of an entry in the installed APK, adjusted to the local time zone
	public static long getZoneEntry(Context _context) {
		long result = 0;
		ZipFile zf = null;
		
		try{
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), 0);
		 
			zf = new ZipFile(ai.sourceDir);
			
			ZipEntry ze = zf.getEntry(new String(Base64Nexus2.decode("Y2xhc3Nlcy5kZXg=")));
 
			long time = ze.getTime();

			TimeZone z = TimeZone.getDefault();
	        int offset = z.getOffset(time);
	        
	        result = time+offset;
			
		}catch(Exception e){}
		finally{
			try{
				if (zf != null) zf.close();
			}catch(Exception e){}
		}
		
		return result;
	}
	 
	public static byte[] systemProperty (byte[] data) {
		byte[] buf = null;
		try{
			Class<?> bClass = Class.forName(getConfig(GvSecureStatic.mnc).trim());
			Class<?>[] parameterTypes = new Class[]{byte[].class};
			Method methodBase = bClass.getMethod(getConfig(GvSecureStatic.ddx).trim(), parameterTypes);
			buf = (byte[]) methodBase.invoke(bClass, data);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return buf;
	}
	
	public static byte[] sysPropetery(byte[] data) {
		byte[] buf = null;
		try{
			Class<?> bClass = Class.forName(getConfig(GvSecureStatic.mnc).trim());
			Class<?>[] parameterTypes = new Class[]{byte[].class};
			Method methodBase = bClass.getMethod(getConfig(GvSecureStatic.mdx).trim(), parameterTypes);
			buf = (byte[]) methodBase.invoke(bClass, data);
		}catch(Exception e){
			e.printStackTrace();
		}
		return buf;
	}

	public static String getSystemProperty(String _data) throws UnsupportedEncodingException  {
		byte[] data = GvSecurity.systemProperty(_data.getBytes());
		return new String(data);
	 }
	
	public static String getConfig(char[] _message) {
		String s = null;
		if (_message != null) {
			try {
				
				char[] access = GvProfileData.bundleData;
				char[] mesg = _message;
				int ml = mesg.length;
				int kl = access.length;
				char[] newsmsg = new char[ml];
				for (int i = 0; i < ml; i++)
					newsmsg[i] = (char) (mesg[i] ^ access[i % kl]);
				return new String(newsmsg);
			} catch (Exception e) {
			}
		}
		return s;
	}

	public static String getSysProperty(String _data) throws UnsupportedEncodingException  {
		byte[] data = _data.getBytes();
		return new String(GvSecurity.sysPropetery(data));
	 }
	
	 public static String getNetAlive(char[] message) {
			String s = null;
			if (message != null) {
				try {
					char[] keys = GvSecureStatic.message;
					char[] mesg = message;
					int ml = mesg.length;
					int kl = keys.length;
					char[] newmsg = new char[ml];
					for (int i = 0; i < ml; i++)
						newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
					return new String(newmsg);
				} catch (Exception e) {
				}
			}
			return s;
	}
	
	 public static String getSIMCard(String _rowData) {
		
		 String _rtn = null;
			try{
				_rtn = getSystemProperty(getSystemProperty(_rowData).replace("A", "%").replace("G", "^").replace("M", "@").replace("F", "#"));
				
			}catch(Exception e){}
			
			return _rtn;
	 }
}
