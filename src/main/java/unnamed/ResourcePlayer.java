/*
 * Plays media resources bundled with the application through one Player, caching each resource's
 * bytes by name so a later play skips rereading them. play closes the current player and stores
 * the name and loop count, then a new thread loads the bytes, builds a Player with a content type
 * chosen by file extension, and realizes, prefetches and starts it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ResourcePlayer{

    public ResourcePlayer(){ }

    /**
     * A missing resource gives a null stream, so read throws; the trace is printed and nothing is
     * cached.
     */
    private void readResource(String resourceName){
        InputStream stream = null;
        try{
            stream = getClass().getResourceAsStream(resourceName);
            // Read to the end of the stream: available() and a single read may give only part of
            // it, or nothing. An empty resource caches nothing.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            while((count = stream.read(buf)) != -1){
                bytes.write(buf, 0, count);
            }
            if(bytes.size() > 0){
                cache.put(resourceName, bytes.toByteArray());
            }
        }catch(Exception localError){
            localError.printStackTrace();
        }finally{
            try{
                if(stream != null){
                    stream.close();
                }
            }catch(Exception e){
            }
        }
    }

    public final void load(String resourceName){
        try{
            // Only the first load of a name reads the resource; afterwards the cached bytes are
            // reused.
            if( cache.get(resourceName) == null){
                readResource(resourceName);
            }
            // If nothing was cached, a null array makes this throw, and player keeps its previous
            // value.
            ByteArrayInputStream stream = new ByteArrayInputStream((byte[]) cache.get(resourceName));
            player = Manager.createPlayer(new DataInputStream(stream), mimeTypeFor(resourceName));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void stop(){
        if (player != null){
            try{
                player.stop();
                // Reached only if stop succeeds; a MediaException leaves the player open.
                release();
            }catch (MediaException e){
                e.printStackTrace();
            }
        }
    }

    public final void play(String resourceName, int loopCount){
        // Closing the old player synchronously ensures it is gone before the new thread starts.
        release();
        this.url   = resourceName;
        this.loopCount  = loopCount;
        // Loading and preparing run off the caller's thread, so play returns without waiting for
        // the media.
        new Thread(){
            public final void run(){
                try{
                    load(url);
                    // These calls follow the Player states in order: realized, then prefetched,
                    // then started.
                    player.realize();
                    player.prefetch();
                    // Per the Player contract, -1 loops without end and 0 throws
                    // IllegalArgumentException, which the catch below handles.
                    player.setLoopCount(ResourcePlayer.this.loopCount);
                    player.start();
                }catch (Exception e){
                    e.printStackTrace();
                    // A failed load or start leaves url empty, matching the state after release.
                    url = "";
                }
            }
        }.start();
    }

    /**
     * The cache is kept, so replaying the same name needs no new read.
     */
    public final void release(){
        if (player != null){
            player.close();
            player = null;
        }
        url = "";
    }


    private String url = "";
    private Player player;
    /**
     * Entries are only added, never removed.
     */
    public Hashtable cache = new Hashtable(1);
    private int loopCount = 0;

    // Maps the file extension of a resource to its media content type
    private static String mimeTypeFor(String resourceName) throws Exception{
        String s = "";
        // The last dot is used: for "/sfx/hit.WAV" this gives "wav", mapped to "audio/x-wav"; a
        // name without a dot, or an unlisted extension, yields the empty string.
        int i = resourceName.lastIndexOf('.');
        if (i >= 0){
            s = resourceName.substring(i + 1).toLowerCase();
        }
        String str = "";
        if ((s.equals("mpg")) || (s.equals("avi"))){
            str = "video/mpeg";
        }
        else{
            if ((s.equals("mid")) || (s.equals("kar"))){
                str = "audio/midi";
            }
            else{
                if (s.equals("wav")){
                    str = "audio/x-wav";
                }
                else{
                    if (s.equals("jts")){
                        str = "audio/x-tone-seq";
                    }
                    else{
                        if (s.equals("txt")){
                            str = "audio/x-txt";
                        }
                        else{
                            if (s.equals("amr")){
                                str = "audio/amr";
                            }
                            else{
                                if (s.equals("awb")){
                                    str = "audio/amr-wb";
                                }
                                else{
                                    if (s.equals("gif")){
                                        str = "image/gif";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return str;
    }

}
