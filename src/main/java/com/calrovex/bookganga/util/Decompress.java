/*
 * Extracts a zip file into a target folder, creating that folder on construction and subfolders
 * for directory entries. unzip writes each entry to _location plus the entry name, so the location
 * must end with a path separator. It returns true once all entries are read and false on any
 * IOException.
 */
package com.calrovex.bookganga.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress
{
 private String _zipFile;
 private String _location;

 public Decompress(String zipFile, String location)
 {
  _zipFile = zipFile;
  _location = location;
  _dirChecker("");
 }

 public boolean unzip()
 {
  ZipInputStream zin = null;
  BufferedOutputStream bufout = null;
  try  
  {
   FileInputStream fin = new FileInputStream(_zipFile);
   zin = new ZipInputStream(fin);
   ZipEntry ze = null;
   // The canonical base gets a trailing separator so that a sibling folder sharing the prefix
   // fails the check below.
   String baseDir = new File(_location).getCanonicalPath() + File.separator;
   while ((ze = zin.getNextEntry()) != null) 
   {
	Log.v("Decompress", "Unzipping " + ze.getName());
    // Skip entries that would resolve outside the target folder
    if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(baseDir))
    {
     // Entries that resolve outside the base, such as "../a.txt", are skipped silently and do not
     // make unzip fail.
     continue;
    }
    if(ze.isDirectory()) 
	{
     _dirChecker(ze.getName());
    } 
	else 
	{
     byte[] buffer = new byte[2048];
     // Parent folders are not created here, so a file entry needs its directory entry to appear
     // earlier; otherwise the IOException makes unzip return false.
     FileOutputStream fout = new FileOutputStream(_location + ze.getName());
	 
     bufout = new BufferedOutputStream(fout, buffer.length);
     int size = 0;
     while ((size = zin.read(buffer, 0, buffer.length)) != -1) 
		bufout.write(buffer, 0, size);
	 
     bufout.flush();
     bufout.close();
     zin.closeEntry();
    }
   }
   zin.close();
   return true;
  } 
  catch(IOException ioe)  
  {
   Log.e("Zip", "Error Getting File Unzip");
   ioe.printStackTrace();
   try
   {
    if (bufout != null) bufout.close();
    if (zin != null) zin.close();
   }
   catch (IOException closeError)
   {
   }
   return false;
  }

 }

 private void _dirChecker(String dir) 
 {
  File f = new File(_location + dir);

  // The mkdirs result is ignored; a failure shows up later as an IOException when writing into the
  // folder.
  if(!f.isDirectory()) 
  {
   f.mkdirs();
  }
 }
}
