package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * 사운드 길이가 5초 이상인 사운드 이펙트를 MediaPlayer로 생성해서 관리하는 클래스
 * 
 */
public class LanmerixLongSoundEffects
{
    private static final String TAG = "LanmerixLongSoundEffects";

    private Context mContext;

    //길이가 5초 이상인 사운드 이펙트를 담는 Map
    private HashMap<String, MediaPlayer> mPathMediaPlayerMap;

    /**
     * Threshold in seconds; only durations strictly above it are kept, so exactly 5.0 seconds is
     * not.
     */
    private final long LIMIT_SOUND_DURATION = 5;

    //생성자
    public LanmerixLongSoundEffects(Message message, Context context)
    {
        mContext = context;
        mPathMediaPlayerMap = new HashMap<String, MediaPlayer>();
    }

    // MediaPlayer 생성 및 사운드파일 길이가 5초 이상이면, Map에 MediaPlayer를 저장.
    // 사운드 길이 반환
    public float getSoundFileDuration(String path)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
             // Paths starting with "/" are read from the file system; anything else is opened as
             // an asset.
             if(path.startsWith("/"))
             {
                 //절대 경로 파일 길이
                 mediaPlayer.setDataSource(path);
             }
             else
             {
                 //asset 길이
                 AssetFileDescriptor assetFileDescritor = mContext.getAssets().openFd(path);
                 // The descriptor can cover a larger file, so the offset and length pick out just
                 // this asset.
                 mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                 assetFileDescritor.close();
             }

            mediaPlayer.prepare();
        }
        catch(Exception e)
        {
            // Any load failure releases the player and returns 0, the same result as a silent
            // file.
            mediaPlayer.release();
            Log.e(TAG, "error: "+e.getMessage(), e);
            //해제된 MediaPlayer는 더 이상 사용할 수 없다.
            return 0.0f;
        }

        // getDuration is in milliseconds; for example 7500 ms gives 7.5 seconds.
        float duration = mediaPlayer.getDuration() * 0.001f;
        Log.d(TAG, "soundeffect duration : " + Float.toString(duration));

        //길이가 5초 이상인 mediaplayer는 Map에 저장
        if(duration > LIMIT_SOUND_DURATION)
        {
            // Only stored players can later be played or released through this class.
            insertMediaPlayerWithFilePath(mediaPlayer, path);
        }
        else
        {
            // A short sound is not kept, so its player is released here.
            mediaPlayer.release();
        }

        return duration;
    }

    //파일 명과 MediaPlayer를 맵에 저장.
    public void insertMediaPlayerWithFilePath(MediaPlayer mediaPlayer, String filePath)
    {
        if(mPathMediaPlayerMap != null)
        {
            //이전에 해당 키로 넣은 값은 덮어쓰여진다.
            mPathMediaPlayerMap.put(filePath, mediaPlayer);
        }
    }

    /**
     * True only for paths stored by getSoundFileDuration, meaning longer than the threshold.
     */
    public boolean isLongSoundEffect(String filePath)
    {
        boolean longSound = false;

        if(mPathMediaPlayerMap != null)
        {
            MediaPlayer mediaPlayer = mPathMediaPlayerMap.get(filePath);
            if(mediaPlayer != null)
            {
                longSound = true;
                Log.d(TAG, "long sound effect true");
            }
        }

        return longSound;
    }


    //사운드 이펙트 재생
    public void playLongSoundEffect(String sound)
    {
        //해당 사운드 재생
        if(!mPathMediaPlayerMap.isEmpty())
        {
            MediaPlayer mediaPlayer = mPathMediaPlayerMap.get(sound);
            if( mediaPlayer != null )
            {
                // Looping is set on every call because one player serves both play methods.
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        }
    }

    //loof 재생
    public void playLongSoundEffectLoof(String sound)
    {
        //해당 사운드 재생
        if(!mPathMediaPlayerMap.isEmpty())
        {
            MediaPlayer mediaPlayer = mPathMediaPlayerMap.get(sound);

            if(mediaPlayer != null)
            {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
    }


    //모든 소리 해제하면서 MediaPlayer 해제
    public void unloadAllLongSoundEffects()
    {
        Log.d(TAG, "called unloadAllLongSoundEffects");
        // Every stored player is stopped and released before the map is cleared, and released
        // players cannot be used again.
        for(String sound: mPathMediaPlayerMap.keySet())
        {
            MediaPlayer mediaPlayer = mPathMediaPlayerMap.get(sound);
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mPathMediaPlayerMap.clear();
    }

}
