/*
 * Static helpers move and copy files between SMB paths (jcifs SmbFile), Android DocumentFile
 * entries and plain java.io.File paths, alongside listing and type checks for SMB entries. Each
 * local transfer streams bytes through a read/write loop, prints any exception and returns a
 * boolean instead of throwing. Each move is a copy followed by deleting the source under a
 * condition that varies by method: the destination exists, or it exists with a matching length.
 * SMB-to-SMB moves rename within one share and copy across shares.
 */
package zenraren.redirects.file;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class smbAPI {
	public Context CONTEXT;
	
	public smbAPI(Context CONTEXT){
		this.CONTEXT = CONTEXT;
	}

	/**
	 * Returns an empty list, not null, when listFiles throws, because addAll runs only after
	 * listFiles returns.
	 */
	public static ArrayList<SmbFile> list(SmbFile f){
		ArrayList<SmbFile> files = new ArrayList<SmbFile>();
    	try {
			files.addAll(Arrays.asList(f.listFiles()));
		} catch (SmbException s) {
			s.printStackTrace();
		}
    	return files;
	}
	
	/**
	 * False both for a non-directory and for a failed server query, so callers cannot tell the two
	 * apart; isFile below behaves the same way.
	 */
	public static boolean isDirectory(SmbFile f){
		boolean directory = false;
    	try {
			directory = f.isDirectory();
		} catch (SmbException s) {
			s.printStackTrace();
			
		}
		return directory;
	}
	
	public static boolean isFile(SmbFile f){
		boolean file = false;
    	try {
			file = f.isFile();
		} catch (SmbException s) {
			s.printStackTrace();
			
		}
		return file;
	}
	///////////////////SMB <---> DocumentFile////////
	public static boolean moveFiletoSmbFile(DocumentFile source, SmbFile dest){
		// Starts true and is set false only in a catch block, so any run that raises no exception
		// reports success.
		boolean success = true;
		// dest is truncated, so it holds only these bytes. The source is deleted as soon as
		// dest exists, without comparing lengths.
		// The URI path is opened as a plain file path, so the source document must be backed
		// by a real file.
		try (SmbFileOutputStream out = new SmbFileOutputStream(dest, false);
				FileInputStream in = new FileInputStream(source.getUri().getPath())) {
			  // Copies in 8192-byte chunks until read returns -1 at end of input.
			  byte[] b = new byte[8192];
			  int n = 0;
			  while ((n = in.read(b)) > 0) {
				  out.write(b, 0, n);
			  }
			  // The explicit closes finish the SMB write before dest.exists() is checked;
			  // try-with-resources then closes both streams again on exit.
			  in.close();
			  out.close();
			  if(dest.exists()){
				  source.delete();
			  }
		} catch (MalformedURLException m) {
			m.printStackTrace();
			success = false;
		} catch (UnknownHostException u) {
			u.printStackTrace();
			success = false;
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		} catch (FileNotFoundException fi) {
			fi.printStackTrace();
			success = false;
		} catch (IOException io){
			io.printStackTrace();
			success = false;
		}
		 
		return success;
	}
	
	/**
	 * Returns true unless an exception is caught, and a destination left partly written by a
	 * failure stays as it is.
	 */
	public static boolean copyFiletoSmbFile(DocumentFile source, SmbFile dest){
		boolean success = true;
		// Same as the move variant, but nothing is deleted afterwards.
		try (SmbFileOutputStream out = new SmbFileOutputStream(dest, false);
				FileInputStream in = new FileInputStream(source.getUri().getPath())) {
			  byte[] b = new byte[8192];
			  int n = 0;
			  while ((n = in.read(b)) > 0) {
				  out.write(b, 0, n);
			  }
			  in.close();
			  out.close();
		} catch (MalformedURLException m) {
			m.printStackTrace();
			success = false;
		} catch (UnknownHostException u) {
			u.printStackTrace();
			success = false;
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		} catch (FileNotFoundException fi) {
			fi.printStackTrace();
			success = false;
		} catch (IOException io){
			io.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	public static boolean moveSmbFiletoSmbFile(SmbFile source, SmbFile dest){
		boolean success = true;
		try {
			// jcifs renames only within one share, so across shares or servers the file is copied
			// and the source deleted after a successful copy.
			if(!source.getServer().equalsIgnoreCase(dest.getServer()) || !source.getShare().equalsIgnoreCase(dest.getShare())){
				success = copySmbFiletoSmbFile(source, dest);
				if(success){
					source.delete();
				}
				// Returns here so the rename below is skipped; if source.delete throws, the result
				// becomes false even though the copy already exists.
				return success;
			}
			// renameTo signals failure with SmbException, which the catch below turns into false.
			source.renameTo(dest);
			// Deletes the source only when both names exist after the rename.
			if(dest.exists() && source.exists()){
				source.delete();
			}
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public static boolean moveSmbFiletoLocalFile(SmbFile source, DocumentFile dest){
		// Starts false and is set true only after the loop and length check finish, so any caught
		// exception reports false.
		boolean success = false;
		// The URI's path is opened as a plain file path, so the destination document must be
		// backed by a real file.
		String destFilename = dest.getUri().getPath();
		// FileOutputStream truncates an existing file at this path, as SmbFileOutputStream
		// does for SMB destinations.
		try (FileOutputStream out = new FileOutputStream(destFilename);
				InputStream in = source.getInputStream()) {
		
			byte[] b = new byte[8192];
			int n = 0;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			// The source is deleted only when the lengths match, such as 5000 bytes on both sides;
			// a length mismatch keeps the source but still returns true.
			if(dest.exists() && source.length() == dest.length()){
				source.delete();
			}
			success = true;
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public static boolean copySmbFiletoSmbFile(SmbFile source, SmbFile dest){
		boolean success = true;
		try {
			// jcifs performs the whole transfer; any SmbException is reported as false.
			source.copyTo(dest);
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public static boolean copySmbFiletoLocalFile(SmbFile source, DocumentFile dest){
		boolean success = false;
		String destFilename = dest.getUri().getPath();
		try (FileOutputStream out = new FileOutputStream(destFilename);
				InputStream in = source.getInputStream()) {
		
			byte[] b = new byte[8192];
			int n = 0;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			// Not reached if any exception is thrown, so success stays false.
			success = true;
		} catch (SmbException e) {
			//Remove the empty file left behind by a failed transfer
			if(dest.length() == 0){
				dest.delete();
			}
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	
	///////////////////SMB <---> File////////
	public static boolean moveFiletoSmbFile(File source, SmbFile dest){
		boolean success = true;
		// Same loop as the DocumentFile variant, but the source stream is opened directly from the
		// File.
		try (SmbFileOutputStream out = new SmbFileOutputStream(dest, false);
				FileInputStream in = new FileInputStream(source)) {
			  byte[] b = new byte[8192];
			  int n = 0;
			  while ((n = in.read(b)) > 0) {
				  out.write(b, 0, n);
			  }
			  in.close();
			  out.close();
			  // The boolean returned by File.delete is not checked, so the result reflects only
			  // the transfer.
			  if(dest.exists()){
				  source.delete();
			  }
		} catch (MalformedURLException m) {
			m.printStackTrace();
			success = false;
		} catch (UnknownHostException u) {
			u.printStackTrace();
			success = false;
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		} catch (FileNotFoundException fi) {
			fi.printStackTrace();
			success = false;
		} catch (IOException io){
			io.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Copy counterpart of the method above; the source file stays in place.
	 */
	public static boolean copyFiletoSmbFile(File source, SmbFile dest){
		boolean success = true;
		try (SmbFileOutputStream out = new SmbFileOutputStream(dest, false);
				FileInputStream in = new FileInputStream(source)) {
			  byte[] b = new byte[8192];
			  int n = 0;
			  while ((n = in.read(b)) > 0) {
				  out.write(b, 0, n);
			  }
			  in.close();
			  out.close();
		} catch (MalformedURLException m) {
			m.printStackTrace();
			success = false;
		} catch (UnknownHostException u) {
			u.printStackTrace();
			success = false;
		} catch (SmbException s) {
			s.printStackTrace();
			success = false;
		} catch (FileNotFoundException fi) {
			fi.printStackTrace();
			success = false;
		} catch (IOException io){
			io.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	public static boolean moveSmbFiletoLocalFile(SmbFile source, File dest){
		boolean success = false;
		// FileOutputStream on this path creates the file or truncates an existing one.
		String destFilename = dest.toString();
		try (FileOutputStream out = new FileOutputStream(destFilename);
				InputStream in = source.getInputStream()) {
		
			byte[] b = new byte[8192];
			int n = 0;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			// As in the DocumentFile variant, the SMB source is removed only when both lengths are
			// equal.
			if(dest.exists() && source.length() == dest.length()){
				source.delete();
			}
			success = true;
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Unlike the DocumentFile variant, an empty destination is not removed when the SMB read
	 * fails.
	 */
	public static boolean copySmbFiletoLocalFile(SmbFile source, File dest){
		boolean success = false;
		String destFilename = dest.toString();
		try (FileOutputStream out = new FileOutputStream(destFilename);
				InputStream in = source.getInputStream()) {
		
			// 16384*1024 is 16,777,216 bytes, a 16 MiB buffer allocated on each call, compared
			// with 8192 bytes in the other transfer loops.
			byte[] b = new byte[16384*1024];
			int n = 0;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			success = true;
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
}
