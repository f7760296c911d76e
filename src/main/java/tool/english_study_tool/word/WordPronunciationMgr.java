/*
 * Plays a word's pronunciation from bundled assets or from up to two downloaded zip voice packs.
 * The constructor opens each pack file already present under the data path, and changeNetSoundFile
 * opens packs that appear later without reopening ones already held. PlayPronunciation tries
 * assets, then the first pack, then the second, and stops at the first source whose sound load is
 * accepted. Both play methods share one SoundPool and its current sound id. Each call releases the
 * previous pool, builds a new one, and starts playback from the load-complete listener.
 */
package tool.english_study_tool.word;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.english_study_tool.EnglishStudyTool;

public class WordPronunciationMgr {
	private Context m_Context = null;
	
	/**
	 * Null while the matching pack file is absent or failed to open; PlayPronunciation checks this
	 * to decide which sources to try and which hint to show.
	 */
	public ZipFile m_VoiceZipFile1 = null;
	public ZipFile m_VoiceZipFile2 = null;

	private SoundPool m_SoundPool = null;
	/**
	 * Id returned by the last load; the load-complete listeners play this field rather than their
	 * sampleId argument.
	 */
	private int m_SoundID;
	
	public WordPronunciationMgr( Context context ){
		m_Context = context;
		
		initDefaultDownSound();
	}
	
	/**
	 * A path that exists but is a directory is skipped, and an open failure leaves the field null
	 * so playback falls back to assets.
	 */
	private void initDefaultDownSound(){
		ProjectCommon pCommon = ProjectCommon.shared(m_Context);
		
    	File DownSoundFile1 = new File( pCommon.getData_PATH() + pCommon.m_downSoundFile1 );
    	if( DownSoundFile1.exists() && DownSoundFile1.isFile() ){
    		if( m_VoiceZipFile1 == null ){
    			try {
    				m_VoiceZipFile1 = new ZipFile( pCommon.getData_PATH() + pCommon.m_downSoundFile1 );
    				
    			} catch (IOException e) {
    				MyLog.ExceptionLog(e);
    				m_VoiceZipFile1 = null;
    			}
    		}
    	}
    	
    	File DownSoundFile2 = new File( pCommon.getData_PATH() + pCommon.m_downSoundFile2 );
    	if( DownSoundFile2.exists() && DownSoundFile2.isFile() ){
    		if( m_VoiceZipFile2 == null ){
    			try {
    				m_VoiceZipFile2 = new ZipFile( pCommon.getData_PATH() + pCommon.m_downSoundFile2 );
    				
    			} catch (IOException e) {
    				MyLog.ExceptionLog(e);
    				m_VoiceZipFile2 = null;
    			}
    		}
    	}
	}
	
	/**
	 * Only fields that are still null are opened, so calling this after a pack download adds that
	 * pack without touching a pack already open.
	 */
	public void changeNetSoundFile(){
		ProjectCommon pCommon = ProjectCommon.shared(m_Context);
		File DownSoundFile1 = new File( pCommon.getData_PATH() + pCommon.m_downSoundFile1 );
    	if( DownSoundFile1.exists() && DownSoundFile1.isFile() ){
    		if( m_VoiceZipFile1 == null ){
    			try {
    				m_VoiceZipFile1 = new ZipFile( pCommon.getData_PATH() + pCommon.m_downSoundFile1 );
    				
    			} catch (IOException e) {
    				MyLog.ExceptionLog(e);
    			}
    		}
    	}
    	
    	File DownSoundFile2 = new File( pCommon.getData_PATH() + pCommon.m_downSoundFile2 );
    	if( DownSoundFile2.exists() && DownSoundFile2.isFile() ){
    		if( m_VoiceZipFile2 == null ){
    			try {
    				m_VoiceZipFile2 = new ZipFile( pCommon.getData_PATH() + pCommon.m_downSoundFile2 );
    				
    			} catch (IOException e) {
    				MyLog.ExceptionLog(e);
    			}
    		}
    	}
		
	}
	
	public void PlayPronunciation( String wordname, boolean IsAuto,
			Context context ){
		// Empty names are rejected here because both play methods take the first character with
		// substring(0, 1).
		if( wordname == null || wordname.equals("") ) return;
		if( context == null ) return;
		
		// With no pack open, assets are the only source; IsAuto suppresses the toast so automatic
		// playback fails silently.
		if( m_VoiceZipFile1 == null && m_VoiceZipFile2 == null ){
			if( !PlaySound_FromPro( wordname, context ) ){
				if(!IsAuto) EnglishStudyTool.m_MyMsgDialog.ShowToast( "该词汇暂时没有语音，你可以前往【设置】中的【特权功能】里下载语音扩展包试试", context );
			}
			
		}else{
			// Each branch stops at the first source that accepts the load; the toast text depends
			// on whether both packs are open or only one.
			if( PlaySound_FromPro( wordname, context ) ){
				
			}else if( (m_VoiceZipFile1 != null) && (PlaySound_FromZip( m_VoiceZipFile1, wordname ) ) ){
				
			}else if( (m_VoiceZipFile2 != null) && (PlaySound_FromZip( m_VoiceZipFile2, wordname ) ) ){
				
			}else{
				if(!IsAuto)
				{
					if( m_VoiceZipFile1 != null && m_VoiceZipFile2 != null ){
						EnglishStudyTool.m_MyMsgDialog.ShowToast( "该词汇暂无语音", context );
					}else{
						EnglishStudyTool.m_MyMsgDialog.ShowToast( "该词汇暂时没有语音，你可以前往【设置】中的【特权功能】里下载语音基础包试试", context );		
					}
				}
			}
		}	
	}
	

	/**
	 * Returns true once SoundPool accepts the load, before any sound is heard. Entries are looked
	 * up as words_voices/<lowercased first letter>/<word>.mp3, so "Apple" maps to
	 * words_voices/a/Apple.mp3, and the name itself keeps its case. A missing entry returns false
	 * without touching the current pool.
	 */
	public boolean PlaySound_FromZip( ZipFile zipFile,  String wordname ){
		boolean isPlay = false;
		
		try {
			ZipEntry fileEntry = zipFile.getEntry("words_voices/"+ wordname.substring(0, 1).toLowerCase() + "/" + wordname + ".mp3");
			if( fileEntry != null ){
				InputStream input = zipFile.getInputStream( fileEntry );
				// The entry is extracted to a file under the data path because this SoundPool.load
				// overload takes a file path, not a stream.
				File tempfile = new File( ProjectCommon.shared(m_Context).getData_PATH() + wordname + ".mp3");
				OutputStream myOutput = new FileOutputStream( tempfile );
	       	 	byte[]buffer = new byte[1024];
	       	 	int length;
	       	 	while ((length = input.read(buffer))>0){
	       	 		myOutput.write(buffer, 0, length);
	       	 	}

	       	 	myOutput.flush();
	       	 	myOutput.close();
	       	 	input.close();
	       	 	
	       	 	MyLog.log("拷贝声音文件mp3完成！！！！", MyLog.I);
	
			    // Stopping and releasing the old pool before replacing it ends any sound still
			    // playing from an earlier word.
			    if( m_SoundPool != null ){
			    	m_SoundPool.stop(m_SoundID);
			    	m_SoundPool.release();
			    	m_SoundID = 0;
			    }
			    m_SoundPool = new SoundPool (3, AudioManager.STREAM_MUSIC, 0);  
			    m_SoundID = m_SoundPool.load( ProjectCommon.shared(m_Context).getData_PATH() + wordname + ".mp3" , 1);  
			    if( m_SoundID != 0 ){
					// Loading is asynchronous, so playback waits for the completion callback.
					m_SoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener(){
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							soundPool.play(m_SoundID, 1, 1, 0, 0, 1);
						}
				    });
					isPlay = true;
			    }

			    tempfile.delete();
			}
			
			return isPlay;
			
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
			isPlay = false;
		}
		
		return isPlay;
	}
	
	/**
	 * Uses the same words_voices/<letter>/<word>.mp3 layout inside the app assets. The existing
	 * pool is released before the lookup, so a word with no asset still stops the previous sound.
	 * A missing asset makes openFd throw, which is logged and returns false.
	 */
	public boolean PlaySound_FromPro( String wordname, Context context ){
		boolean isPlay = false;

		if( m_SoundPool != null ){
	    	m_SoundPool.stop(m_SoundID);
	    	m_SoundPool.release();
	    	m_SoundID = 0;
	    }
	    m_SoundPool = new SoundPool (3, AudioManager.STREAM_MUSIC, 0); 
	    
		try {
			m_SoundID = m_SoundPool.load(   
	    		context.getAssets().openFd( "words_voices/" + wordname.substring(0, 1).toLowerCase() + "/" + wordname + ".mp3"), 1);
			if( m_SoundID != 0 ){
				m_SoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener(){
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						soundPool.play(m_SoundID, 1, 1, 0, 0, 1);
					}
			    });
				isPlay = true;
		    }
		    
		} catch (IOException e) {
			MyLog.ExceptionLog(e);
			isPlay = false;
		}

		return isPlay;
	}

	

}
