/*
 * Static helpers for media file paths. They split names and extensions out of '/'-separated
 * strings, look up a MIME type, read the artist and embedded cover art with
 * MediaMetadataRetriever, and URL-decode names. The string helpers work only on the text and never
 * touch the file system.
 */
package com.minolix.aodplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import com.minolix.aodplayer.R;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class FileUtil 
{
		
	public static String getFileNameFromPath(String path) 
	{
		// Returns the text after the last '/': "a/b/c.mp3" gives "c.mp3" and "a/b/" gives "". A
		// path with no '/' is returned whole, and null stays null.
		String ret 		= null;
		if (path != null)
		{
			int count = path.lastIndexOf("/");
			if(count >= 0)
			{
				ret = path.substring(count+1, path.length());
			}else
			{
				ret = path;
			}
		}
		return ret;
	}
	   /**
     * 功能：得到文件所在的目录
     * @param  uri	文件地址路径
     * @return 文件所在目录地址
     */
	public static String getFileParentAbsolutePath(String uri)
	{
		// File.getParent returns null when the path has no separator, e.g. "song.mp3".
		File file = new File(uri);
		return file.getParent();
	}
	
	/**
	 * Keeps the directory of path, including its trailing '/', and appends only the last segment
	 * of newName. Path "/m/a.mp3" with newName "x/b.mp3" gives "/m/b.mp3"; a path with no '/'
	 * yields just newName's last segment.
	 */
	public static String reName(String path, String newName) {  
		int t_index = path.lastIndexOf("/");
		int t_newIdx = newName.lastIndexOf("/");
		String t_NewPath = "";
		
		if (t_index != -1) {
			t_NewPath = path.substring(0, t_index + 1);
		}
		
		if (t_newIdx != -1) {
			t_NewPath += newName.substring(t_newIdx + 1);
		}else {
			t_NewPath += newName;
		}
        return t_NewPath; 
    }
	
	
	  /**
	   * Returns the name between the last '/' and the last '.': "/m/song.mp3" gives "song". A dot
	   * before the last '/' (as in "/m.d/song") is ignored, so the whole last segment is returned.
	   * A name with neither '/' nor '.' is returned unchanged.
	   */
	  public static String mainName(String filename) {
	        int start = filename.lastIndexOf("/");
	        int stop = filename.lastIndexOf(".");

	        if (stop < start) {
	            stop = filename.length();
	        }

	        return (start>=-1&&stop>-1) ? filename.substring(start + 1,
	                stop) : filename;
	    }

	    /**
	     * Returns the text after the last '.', with case kept: "a/b.MP3" gives "MP3". It gives ""
	     * when there is no dot, when the dot is the last character ("b."), or when the dot comes
	     * before the last '/'.
	     */
	    public static String extension(String filename) {
	        int start = filename.lastIndexOf("/");
	        int stop = filename.lastIndexOf(".");

	        return (!(stop < start||stop >= (filename.length() - 1))) ? ((stop==-1)?"":filename.substring(stop + 1,
	                filename.length())) : "";
	    }
	    //获取文件mime类型
	    public static String mimeType(String filename) { 
	    	  filename = extension(filename.toLowerCase());
	          MimeTypeMap mime = MimeTypeMap.getSingleton();
	          String ret = mime.getMimeTypeFromExtension(filename);
	          return (ret != null) ? ret : "*/*";
	    }
	    /***
		 * 得到文件的艺术家名字
		 */
		public static String getSingerNameByPath(String path){
			if (path.startsWith("file://")){
				path = path.substring(7, path.length());
			}
			String FileSinger = null;
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			// Any failure, such as an unreadable file, leaves the result null. release runs in
			// finally, so the retriever is freed either way.
			try {
				mmr.setDataSource(path);
				FileSinger = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			} catch (Exception e){
				
			} finally {
				try {
					mmr.release();
				} catch (Exception e){e.printStackTrace();}
			}
			return FileSinger;
		}
		
	    public static Bitmap createAlbumArt(Context mContext, String filePath){
	    	if (filePath.startsWith("file://")){
	    		filePath = filePath.substring(7, filePath.length());
			}
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try{
				retriever.setDataSource(filePath);
				byte[] art = retriever.getEmbeddedPicture();
				bitmap = BitmapFactory.decodeByteArray(art, 0,art.length);
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				try{
					retriever.release();
				}catch (Exception e){e.printStackTrace();}
			}
			// bitmap stays null when there is no embedded picture or it cannot be decoded, and the
			// bundled default image is used instead.
			if (bitmap == null){
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_default);
			}
				return bitmap;
	    }
	    
	    public static String decode(String s)
	    {
	        String ret = s;

	        // The shared static FileInfo.defaultCharset is set only once, from the file.encoding
	        // property. It falls back to ISO-8859-1 when that name is invalid or unsupported.
	        if (FileInfo.defaultCharset == null) {
	            try {
	                String charset = System.getProperty(
	                        "file.encoding");
	                FileInfo.defaultCharset = Charset.forName(charset);
	            } catch (IllegalCharsetNameException e) {
	            } catch (UnsupportedCharsetException e) {
	            }
	            if (FileInfo.defaultCharset == null) {
	                FileInfo.defaultCharset = Charset.forName("ISO-8859-1");
	            }
	        }
	        
	        try {
	        	// Decodes %XX escapes and turns '+' into a space, e.g. "a%20b+c" gives "a b c". A
	        	// malformed escape throws IllegalArgumentException, and s is then returned
	        	// unchanged.
	        	ret = URLDecoder.decode(s);
	        } catch (IllegalArgumentException e) {
	        }
	        System.out.println("ret123" + ret);

	        return ret;
	    }

}
