package com.rentevo.lib.downloader;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the files of the expansion zip (GvDownloadHelper: readFileFromExpansion, getAssetFileDescriptor)
 */
public class GvZipResource {

	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int CDH_SIGNATURE = 0x02014b50;
	private static final int LFH_SIGNATURE = 0x04034b50;
	private static final int EOCD_LEN = 22;
	private static final int LFH_LEN = 30;

	private File mFile;
	private ZipFile mZipFile;
	// entry name -> offset of its local file header
	private HashMap<String, Long> mLocalHeaderOffsets = new HashMap<String, Long>();

	public GvZipResource(String zipPath) throws IOException {
		mFile = new File(zipPath);
		mZipFile = new ZipFile(mFile);
		// The central directory is read once here; no entry is added later.
		readCentralDirectory();
	}

	/**
	 * @return the uncompressed data of the entry, null when the zip has no such entry
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = mZipFile.getEntry(assetPath);
		if (entry == null || entry.isDirectory())
			return null;
		// Wraps the zip stream so one read returns as many bytes as asked, falling short only at
		// the entry's end.
		return new EntryInputStream(mZipFile.getInputStream(entry));
	}

	/**
	 * @return a descriptor on the zip file at the entry's data, for STORED entries only (else null)
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipEntry entry = mZipFile.getEntry(assetPath);
		Long headerOffset = mLocalHeaderOffsets.get(assetPath);
		// Only STORED data lies in the file as-is; a compressed entry can't be handed out as a
		// byte range.
		if (entry == null || headerOffset == null || entry.getMethod() != ZipEntry.STORED)
			return null;

		try {
			long dataOffset = getDataOffset(headerOffset);
			// Each call opens its own descriptor; it belongs to the returned AssetFileDescriptor
			// and closes with it.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, dataOffset, entry.getSize());
		} catch (IOException e) {
			GvUtils.log("|GvZipResource getAssetFileDescriptor " + assetPath + " : " + e);
			return null;
		}
	}

	// the data begins after the local header, its name and its extra field (these may differ from the central directory's)
	private long getDataOffset(long _headerOffset) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		try {
			byte[] header = new byte[LFH_LEN];
			raf.seek(_headerOffset);
			raf.readFully(header);
			if (readInt(header, 0) != LFH_SIGNATURE)
				throw new IOException("no local file header at " + _headerOffset);
			// With the header at 100, a 9-byte name and a 4-byte extra field, the data starts at
			// 100 + 30 + 9 + 4 = 143.
			return _headerOffset + LFH_LEN + readShort(header, 26) + readShort(header, 28);
		} finally {
			raf.close();
		}
	}

	private void readCentralDirectory() throws IOException {
		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		try {
			long length = raf.length();
			// The record is 22 bytes plus a comment of up to 0xffff bytes, so it lies within this
			// many bytes of the end.
			int tailLen = (int) Math.min(length, EOCD_LEN + 0xffff);
			byte[] tail = new byte[tailLen];
			raf.seek(length - tailLen);
			raf.readFully(tail);

			int eocd = -1;
			// Searched from the end backwards so the last signature wins; a file shorter than 22
			// bytes finds none and throws.
			for (int i = tailLen - EOCD_LEN; i >= 0; i--) {
				if (readInt(tail, i) == EOCD_SIGNATURE) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0)
				throw new IOException("no end of central directory: " + mFile);

			int entries = readShort(tail, eocd + 10);
			// Masked because readInt returns a signed int; sizes and offsets past 2 GB would
			// otherwise turn negative.
			long cdSize = readInt(tail, eocd + 12) & 0xffffffffL;
			long cdOffset = readInt(tail, eocd + 16) & 0xffffffffL;

			byte[] cd = new byte[(int) cdSize];
			raf.seek(cdOffset);
			raf.readFully(cd);

			int pos = 0;
			// entries is the record's total count of central directory entries.
			for (int i = 0; i < entries; i++) {
				if (readInt(cd, pos) != CDH_SIGNATURE)
					throw new IOException("bad central directory entry " + i + ": " + mFile);
				int nameLen = readShort(cd, pos + 28);
				int extraLen = readShort(cd, pos + 30);
				int commentLen = readShort(cd, pos + 32);
				long localOffset = readInt(cd, pos + 42) & 0xffffffffL;
				String name = new String(cd, pos + 46, nameLen, "UTF-8");
				mLocalHeaderOffsets.put(name, localOffset);
				// Each entry is 46 fixed bytes plus its name, extra field and comment; a 9-byte
				// name alone gives 55.
				pos += 46 + nameLen + extraLen + commentLen;
			}
		} finally {
			raf.close();
		}
	}

	private static int readShort(byte[] _b, int _off) {
		// Little-endian unsigned 16 bits, 0 to 65535.
		return (_b[_off] & 0xff) | ((_b[_off + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] _b, int _off) {
		return readShort(_b, _off) | (readShort(_b, _off + 2) << 16);
	}

	/**
	 * a read fills the buffer as far as the entry goes
	 */
	private static class EntryInputStream extends FilterInputStream {

		EntryInputStream(InputStream _in) {
			super(_in);
		}

		@Override
		public int read(byte[] _b, int _off, int _len) throws IOException {
			int total = 0;
			// A zero length returns 0 at once; -1 comes only when the end arrives before any byte.
			while (total < _len) {
				int n = in.read(_b, _off + total, _len - total);
				if (n < 0)
					return total == 0 ? -1 : total;
				total += n;
			}
			return total;
		}
	}
}
