/*
 * Static helpers mapping MIDP-style storage and network calls onto Android. Packaged resources are
 * read from the classpath with "/res/" rewritten to "/assets/", private app files go through the
 * default activity's file API, and OpenURL hands a URL to a view intent. The two
 * InternetRequestForm methods make no network request: they emulate "download", "list" and
 * "upload" endpoints with files in an "org.velnora.dsa" directory on external storage. Failures
 * are signalled by null or false, and most are also reported through MainMenu.AddException.
 */
package javax.microedition.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.buongiorno.wrapper.StartActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.microedition.midlet.MIDlet;

import org.velnora.dsa01.CLResourceManager;
import org.velnora.dsa01.J2ABMIDletActivity;
import org.velnora.dsa01.MainMenu;

public class ResourceManager
{
	public static byte[] GetResource(String filename)
	{
		byte[] data = null;
		
		try 
		{			
			// A missing resource gives a null stream, which makes the first read throw, so the
			// catch returns null.
			BufferedInputStream bufferedInputStream = new BufferedInputStream(CLResourceManager.class.getResourceAsStream(filename.replace("/res/", "/assets/")), 1024);

			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			int bytesRead = 0;

			// The loop writes before reading, so its first pass writes zero bytes and the final -1
			// ends it unwritten; a 1500-byte resource, for example, reads 1024, then 476, then -1.
			while (bytesRead >= 0)
			{
				outputStream.write(buffer, 0, bytesRead);
				bytesRead = bufferedInputStream.read(buffer);
			}

			bufferedInputStream.close();
			data = outputStream.toByteArray();
			outputStream.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			
			data = null;
			MainMenu.AddException(e);
		}
		
		return data;
	}
	
	public static String[] ListFiles() 
	{
		String[] result = J2ABMIDletActivity.DEFAULT_ACTIVITY.fileList();
		// fileList can return null; callers always get an array, possibly empty.
		if (result == null) result = new String[0];
		return result;
	}

	public static byte[] ReadFile(String filename) 
	{
		byte[] data = null;

		try
		{
			BufferedInputStream bufferedInputStream = new BufferedInputStream(J2ABMIDletActivity.DEFAULT_ACTIVITY.openFileInput(filename), 1024);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int numberOfBytesRead = 0;

			while (numberOfBytesRead >= 0)
			{
				outputStream.write(buffer, 0, numberOfBytesRead);
				numberOfBytesRead = bufferedInputStream.read(buffer);
			}

			bufferedInputStream.close();

			data = outputStream.toByteArray();

			outputStream.close();
		}
		catch (Throwable t)
		{
			// A missing file just returns null; every other failure is also printed and reported.
			if (!(t instanceof FileNotFoundException))
			{
				t.printStackTrace();
				MainMenu.AddException(t);
			}
			
			data = null;
		}
		
		return data;
	}
	
	public static boolean WriteFile(String filename, byte[] data)
	{
		try 
		{
			
			// The old file is removed before writing, so a failed write leaves no previous
			// contents behind.
			J2ABMIDletActivity.DEFAULT_ACTIVITY.deleteFile(filename);
			
			FileOutputStream outputStream = J2ABMIDletActivity.DEFAULT_ACTIVITY.openFileOutput(filename, Context.MODE_PRIVATE);
			try
			{
				outputStream.write(data);
			}
			finally
			{
				outputStream.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			MainMenu.AddException(e);
			
			return false;
		}
		
		return true;
	}
	
	public static boolean DeleteFile(String filename)
	{
		return J2ABMIDletActivity.DEFAULT_ACTIVITY.deleteFile(filename);
	}
	
	public static void OpenURL(String url)
	{
		Intent android_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    StartActivity.startActivity(MIDlet.DEFAULT_MIDLET.getActivity(), android_intent);
	}
	
	public static byte[] InternetRequestForm(String url, String[] paramNames, String[] paramValues)
	{
		byte[] result = null;
		
		// "download" reads paramValues[0] as a file name in the storage directory; the result is
		// kept only when the first read fills all 1550 bytes and no byte follows, so any other
		// size returns null.
		if (url.equals("download"))
		{
			String filePath = paramValues[0];
		      
			result = new byte[1550];

			try
			{
		        File extBaseDir = Environment.getExternalStorageDirectory();
		        File headDir = new File(extBaseDir, "org.velnora.dsa");
		        File file = new File(headDir, filePath);
		        FileInputStream fileIn = new FileInputStream(file);
		        BufferedInputStream bufIn = new BufferedInputStream(fileIn, 1024);

		        if (bufIn.read(result) != result.length || bufIn.read() >= 0)
		        	result = null;

		        bufIn.close();
		    } 
		    catch (Exception e){
		    	result = null;
		    }
		}
		else if (url.equals("list"))
		{
			String prefix = paramValues[0];
		    StringBuilder builder = new StringBuilder();
		      
		    try 
		    {	
		    	File extBaseDir = Environment.getExternalStorageDirectory();
			    File headDir = new File(extBaseDir, "org.velnora.dsa");
			    headDir.mkdir();
			    File[] filesInDir = headDir.listFiles();

			    // The numeric prefix is decremented to pick names: prefix "5" lists files starting
			    // with "4_". A non-numeric prefix or unreadable directory throws into the empty
			    // catch, giving an empty list.
			    String nextLevel = Integer.toString(Integer.parseInt(prefix) - 1) + "_";
			    
			    for (int i = 0; i < filesInDir.length; i++)
			    {
			    	String curName = filesInDir[i].getName();
			    	
			    	if (curName.startsWith(nextLevel))
			    	{
			    		if (builder.length() > 0)
			    			builder.append('\n');
			    		
			    		builder.append(curName);
			    	}
			    }
		    }
		    catch (Exception e) {}
		    
		    // Matching names are joined by newlines and encoded with the platform default charset.
		    result = builder.toString().getBytes();
		}
		
		return result;
	}
	
	public static byte[] InternetRequestFormFile(String url, String[] paramNames, String[] paramValues, byte[] fileBytes)
	{
		byte[] result = null;
		
		if (url.equals("upload"))
		{
			// "upload" stores fileBytes as max_d_sig, e.g. "3_7_abc", then deletes other files
			// starting "3_7_", so only the newest sig per max and d pair remains.
			String max = paramValues[0];
			String d = paramValues[1];
			String sig = paramValues[2];
			
			try
			{
		        File extBaseDir = Environment.getExternalStorageDirectory();
		        File headDir = new File(extBaseDir, "org.velnora.dsa");
		        headDir.mkdir();
		        
		        String fileName = max + "_" + d + "_" + sig;
		        File keepThis = new File(headDir, fileName);
		        FileOutputStream fileOut = new FileOutputStream(keepThis);
		        try
		        {
		        	fileOut.write(fileBytes);
		        }
		        finally
		        {
		        	fileOut.close();
		        }
		        
		        File[] filesInDir = headDir.listFiles();
		        String prefix = max + "_" + d + "_";
		        
		        // Remove older files with the same prefix
		        for (int i = 0; i < filesInDir.length; i++)
		        {
		        	String curName = filesInDir[i].getName();
		        	if (curName.startsWith(prefix) && !(curName.equals(fileName)))
		        	{
		        		try
		        		{
		        			new File(headDir, curName).delete();
		        		}
		        		catch (Exception e){ } //failure here isn't that important
		        	}		         
		        }

		        // A single '+' byte signals success; any exception leaves the result null.
		        return (result = new byte[]{'+'});
				} 
			catch (Exception e){ }
		}
		
		return result;
	}

}
