/*
 * Extracts a zip backup into a target directory on a background thread while a non-cancelable
 * progress dialog is shown. The constructor creates the target directory, and unzip() must then be
 * called from a thread that can show a dialog. The worker reads the archive twice. The first pass
 * looks for a build.txt entry and compares it with Build.PRODUCT. The second pass writes the
 * entries under the target. All UI changes go back through the dismiss and end handlers.
 */
package zenraren.redirects.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class Decompress {
	private String _zipFile;
	private String _location;
	private Context _context;
	/**
	 * Set by unzip() before the worker starts, so the dismiss handler, which only runs after the
	 * worker posts, finds it set.
	 */
	ProgressDialog nDialog;

	/**
	 * Both handlers bind to the looper of the thread that builds this object, so the worker thread
	 * posts to them instead of touching the Toast or dialog itself. end's message 1 tells of a failed
	 * extraction, any other of a backup from another device.
	 */
	Handler end = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(_context, msg.what == 1 ? "Unable to restore: the backup could not be extracted" : "Unable to restore: You must restore a backup on the same device it was made on", Toast.LENGTH_LONG).show();
		}
	};
	Handler dismiss = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			nDialog.dismiss();
		}
	};

	/**
	 * location is used as a plain string prefix: entry names are appended to it directly, so it
	 * needs a trailing separator, e.g. "/x/out/" + "a/b.txt".
	 */
	public Decompress(String zipFile, String location, Context c) {

		_zipFile = zipFile;
		_location = location;
		_context=c;

		// Creating the target up front gives _isInsideLocation an existing base to canonicalize.
		_dirChecker("");
	}

	/**
	 * Returns as soon as the worker starts; the outcome arrives only through the handlers.
	 */
	public void unzip() {
		nDialog = new ProgressDialog(_context);
		nDialog.setMessage("Extracting backup...");
		nDialog.setTitle("Unleashing backup");
		nDialog.setIndeterminate(true);
		nDialog.setCancelable(false);
		nDialog.show();
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				ZipInputStream zin = null;ZipInputStream zit = null;FileOutputStream fout = null;
				try {
					FileInputStream fin = new FileInputStream(_zipFile);
					zin = new ZipInputStream(fin);
					ZipEntry ze = null;
					// Cleared on a product mismatch; the second pass then still walks the entries
					// but writes nothing.
					boolean runa = true;
					// A backup may only be restored on the device model it was made on
					while ((ze = zin.getNextEntry()) != null) {
						// Matching on "/build.txt" means the entry must sit in some folder; a
						// top-level "build.txt" has no slash and is ignored.
						if (ze.toString().contains("/build.txt")) {
							// A separate ZipFile gives random access to this entry without moving
							// zin's sequential position. Lines are joined without separators, then
							// trimmed before the comparison.
							ZipFile zipFile = new ZipFile(_zipFile);
							InputStream in = zipFile.getInputStream(ze);
							BufferedReader reader = new BufferedReader(new InputStreamReader(in));
							StringBuilder out = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								out.append(line);
							}
							reader.close();
							zipFile.close();
							if(!out.toString().trim().equals(Build.PRODUCT.trim())) {
								runa=false;
								// The dialog is dismissed first, then message 0 raises the
								// wrong-device Toast.
								dismiss.sendEmptyMessage(0);
								end.sendEmptyMessage(0);
							}
						}
					}

					// A ZipInputStream cannot rewind, so a fresh stream restarts from the first
					// entry.
					FileInputStream fit = new FileInputStream(_zipFile);
					zit = new ZipInputStream(fit);
					ZipEntry zet = null;
					while ((zet = zit.getNextEntry()) != null) {
						if(runa){
							if (zet.isDirectory()) {
								if (_isInsideLocation(_location + zet.getName())) {
									_dirChecker(zet.getName());
								}
							} else {
								String file = zet.getName();
								// Only the first "files/", the leading one, is removed;
								// "files/a/b.txt" lands at _location + "a/b.txt".
								file=file.replaceFirst("files/", "");
								String fileout=_location+file;
								if (!_isInsideLocation(fileout)) {
									continue;
								}
								File create = new File(fileout);
								File parent = create.getParentFile();
								parent.mkdirs();
								fout = new FileOutputStream(fileout);
								// read() returns -1 at the end of the current entry, not the whole
								// archive, so each file gets exactly its own bytes.
								for (int c = zit.read(); c != -1; c = zit.read()) {
									fout.write(c);
								}
								zit.closeEntry();
								fout.close();

							}
						}
					}
					// On success only the dialog is dismissed; no Toast is shown.
					dismiss.sendEmptyMessage(0);

					zin.close();
					zit.close();
				} catch (Exception e) {
					Log.e("Decompress", "unzip", e);
					dismiss.sendEmptyMessage(0);
					end.sendEmptyMessage(1);
				} finally {
					// Reached on both paths; closeQuietly ignores nulls and streams that are
					// already closed.
					IOUtils.closeQuietly(zin);IOUtils.closeQuietly(zit);IOUtils.closeQuietly(fout);
				}

			}
		};
		t.start();

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * so that a base of "/d/out" does not accept "/d/outer/x" by plain prefix matching.
	 */
	private boolean _isInsideLocation(String path) throws IOException {
		String base = new File(_location).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * The boolean result of mkdirs is ignored, so a failure here only shows up later when a file
	 * cannot be opened.
	 */
	private void _dirChecker(String dir) {
		File f = new File(_location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
