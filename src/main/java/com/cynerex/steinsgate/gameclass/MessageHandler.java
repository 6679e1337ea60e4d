/*
 * Carries out engine requests that touch Android views, with msg.what choosing the action. It
 * creates and removes the movie player, an in-app web page with a close button, a spinning waiting
 * screen and an OpenGL effect view. It can also open an external viewer and trigger the BGM seek
 * callback. Each added view is 800x480 scaled by AppHolder.scale, centred, and kept on the
 * GameEngine or its display so a later message can find and remove it. Messages come in pairs that
 * share this state: 0 creates the movie while 1 or 16 removes it, 2 opens the web page while 3 or
 * its close button closes it, 12 and 13 show and hide the waiting screen, and 14 and 15 add and
 * remove the 3D view. An exception in any branch ends that message inside the catch.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crunchyroll.gv.steinsgate.game.R;
import com.cynerex.steinsgate.interfaceclass.MovieView;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.opengl.DDOpenglView;
import com.cynerex.steinsgate.opengl.MatrixPaletteRenderer;

import java.util.HashMap;
import java.util.Vector;

import app.AppHolder;
import config.PathConfig;
import unnamed.StringTable;

/**
 * Runs engine requests on the given looper's thread (the main thread) so that each branch can add
 * or remove views; msg.what picks the action.
 */
class MessageHandler extends Handler{
        /**
         * Engine whose fields hold the views this handler creates and later finds again to remove.
         */
        final GameEngine gameEngine;
        MessageHandler(GameEngine ge, Looper looper){super(looper);gameEngine=ge;}
        @Override
        public void handleMessage(Message msg) {
            try{
                HashMap<String,Object> msgData;
                // For message 0, msg.obj must be a HashMap of movie options; a wrong type fails
                // inside the try, and no movie is shown.
                if (msg.what==0) {
                    msgData = (HashMap<String, Object>) msg.obj;
                    String strMovieName = GlobalMacro.toStringAny(msgData.get(StringTable.get(1914)));
                    boolean bFade = GlobalMacro.ObjectToBoolean(msgData.get("bFade"));
                    int movieLayer = GlobalMacro.ObjectToInt(msgData.get("_layer"));
                    int playCount = GlobalMacro.ObjectToInt(msgData.get("_repeat"));
                    boolean bReduce = GlobalMacro.ObjectToBoolean(msgData.get("_miniSize"));

                    // Sound is stopped before the movie starts; message 1 later resumes it.
                    gameEngine.stopAllSound();

                    // The name X01, for example, gives basePath + "movies1/X01.mp4".
                    String strPlayMovieName = PathConfig.basePath + "movies1/";
                    strPlayMovieName += strMovieName;
                    strPlayMovieName += ".mp4";

                    // An existing player is stopped if it is playing and detached if it has a
                    // parent, and then a new player replaces it.
                    if (gameEngine.m_movPlayer!=null) {
                        if (gameEngine.m_movPlayer.isPlaying())
                            gameEngine.m_movPlayer.stopPlayback();

                        if (gameEngine.m_movPlayer.getParent()!=null) {
                            ((ViewGroup) gameEngine.m_movPlayer.getParent()).removeView(gameEngine.m_movPlayer);
                            gameEngine.m_movPlayer = null;
                        }
                    }

                    gameEngine.m_movPlayer = new RepeatableVideoView(AppHolder.activity, gameEngine);
                    gameEngine.m_movPlayer.setVideoPath(strPlayMovieName);
                    gameEngine.m_movPlayer.setKeepScreenOn(true);
                    gameEngine.m_movPlayer.setBackgroundColor(Color.TRANSPARENT);
                    gameEngine.m_movPlayer.requestFocus();
                    gameEngine.m_movPlayer.repeatMode = playCount;
                    // The phase is read once, so the control check and the tag set later both use
                    // the same value.
                    final int current_phase = gameEngine.getGamePhase();
                    // Movie controls appear only for names that do not start with TL and only in
                    // phases 15, 16 or 29. They are added one second later from a background
                    // thread.
                    if (strMovieName.startsWith("TL") == false) {
                        if (current_phase == 16 || current_phase == 15 || current_phase == 29) {
                            new Thread(() -> {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                gameEngine.m_pDisplay.addMovieControl();
                            }).start();
                        }
                    }

                    gameEngine.setFlag(1236, true);
                    AppHolder.activity.addContentView(
                            gameEngine.m_movPlayer, new FrameLayout.LayoutParams((int)(800.0f *AppHolder.scale), (int)(480.0f*AppHolder.scale), Gravity.CENTER));

                    // This layer tag is overwritten by the game phase once playback has started
                    // below, so only the phase remains as the tag.
                    gameEngine.m_movPlayer.setTag(movieLayer);
                    // At the end of the movie, a repeating movie (repeatMode 1) starts again; any
                    // other movie is cleaned up as when it is skipped.
                    gameEngine.m_movPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (gameEngine.m_movPlayer.repeatMode == RepeatableVideoView.MPMovieRepeatModeOne) {
                                gameEngine.m_movPlayer.start();
                                return;
                            }
                            gameEngine.myMovieFinishedCallback();
                        }
                    });

                    gameEngine.m_movPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    // VideoView accepts start before preparation ends and begins playing once the
                    // source is ready.
                    gameEngine.m_movPlayer.start();
                    // The database records that this movie has been played.
                    gameEngine.m_database.setMovieFlag(strMovieName);
                    gameEngine.m_movPlayer.setTag(current_phase);
                    gameEngine.setFlag(1823, true);
                    gameEngine.m_isViewBackuped = 0;
                    // Outside phase 15, script running is disabled and a waitUntilMoviePlaying
                    // task is started on its own thread; in phase 15 neither happens.
                    if (gameEngine.getGamePhase() != 15) {
                        gameEngine.m_bScriptRunDisable = true;
                        GameEngine.waitUntilMoviePlaying callback = new GameEngine.waitUntilMoviePlaying(gameEngine);
                        new Thread(callback).start();
                    }
                } else if (msg.what == 1) {
                    // With no player, only the sound and var 507 are restored, which is the same
                    // end state a full teardown reaches.
                    if (gameEngine.m_movPlayer == null) {
                        gameEngine.resumeAllSound();
                        gameEngine.setVarForKey(507, new Vector<>());
                        return;
                    }

                    // The movie controls are removed before the player they act on is destroyed.
                    gameEngine.m_pDisplay.removeMovieControl();
                    // The player is stopped and destroyed whether it is playing, paused or not
                    // yet started.
                    gameEngine.m_movPlayer.stopPlayback();
                    gameEngine.destroyMoviePlayer();
                    gameEngine.resumeAllSound();
                    // Var 507 is reset to an empty Vector on both exits of this branch.
                    gameEngine.setVarForKey(507, new Vector<>());
                } else if (msg.what == 2) {
                    // String 64 names the system service that supplies the LayoutInflater; message
                    // 12 uses the same lookup.
                    String serviceName = StringTable.get(64);

                    LayoutInflater factory = (LayoutInflater) AppHolder.activity.getSystemService(serviceName);
                    FrameLayout layout = (FrameLayout) factory.inflate(R.layout.webview, null);

                    // The WebView's parent is the inflated layout, and that layout's parent is the
                    // content view it is added to. This is why both close paths use
                    // getParent().getParent() and remove the whole layout.
                    gameEngine.m_webView = (WebView) layout.findViewById(R.id.webview);

                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    gameEngine.m_webView.setWebViewClient(new WebViewClient());

                    WebSettings settings = gameEngine.m_webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    gameEngine.m_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                    // m_strWebUrl must already be set on the engine when message 2 arrives.
                    gameEngine.m_webView.loadUrl(gameEngine.m_strWebUrl);

                    Button closeBtn = (Button) layout.findViewById(R.id.closebtn);
                    // Closing clears the page data, removes the whole inflated layout and rolls
                    // back the game phase, then refreshes the screen underneath. With m_initCount
                    // 1, the preview at child 512 blinks; with 2 and phase 1, the title view is
                    // reloaded. Message 3 repeats these same steps.
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebView wb = gameEngine.m_webView;
                            ViewGroup parentView = (ViewGroup) gameEngine.m_webView.getParent().getParent();
                            parentView.removeView((View) wb.getParent());
                            gameEngine.m_webView.clearHistory();
                            gameEngine.m_webView.clearCache(true);
                            gameEngine.m_webView.clearView();
                            gameEngine.m_webView.clearFormData();
                            gameEngine.m_webView = null;
                            gameEngine.m_OpenWebView = false;
                            gameEngine.rollbackGamePhase();
                            if (gameEngine.m_initCount == 1) {
                                PreviewView preview = (PreviewView) gameEngine.m_pDisplay.getChild(512);
                                if (preview != null) {
                                    preview.blinkTouch();
                                }
                            } else if (gameEngine.m_initCount == 2) {
                                if (gameEngine.getGamePhase() == 1) {
                                    gameEngine.m_pDisplay.loadTitleView();
                                }
                            }
                        }
                    });
                    closeBtn.setText("");
                    // m_OpenWebView stays true until one of the two close paths runs.
                    gameEngine.m_OpenWebView = true;
                    float scale = AppHolder.scale;
                    AppHolder.activity.addContentView(layout, new FrameLayout.LayoutParams((int) (800.0f * scale), (int) (480.0f * scale), Gravity.CENTER));
                } else if (msg.what == 3) {
                    // A close request with no page open returns at once, so a repeated message 3
                    // changes nothing.
                    if (gameEngine.m_webView == null) return;

                    gameEngine.m_webView.clearHistory();
                    gameEngine.m_webView.clearCache(true);
                    gameEngine.m_webView.clearView();
                    gameEngine.m_webView.clearFormData();
                    // The inflated layout that wraps the WebView is removed, not the WebView
                    // alone.
                    ViewGroup parentView = (ViewGroup) gameEngine.m_webView.getParent().getParent();
                    parentView.removeView((View) gameEngine.m_webView.getParent());
                    gameEngine.m_webView = null;
                    gameEngine.m_OpenWebView = false;
                    gameEngine.rollbackGamePhase();
                    if (gameEngine.m_initCount == 1) {
                        PreviewView preview = (PreviewView) gameEngine.m_pDisplay.getChild(512);
                        if (preview != null) {
                            preview.blinkTouch();
                        }
                    } else if (gameEngine.m_initCount == 2) {
                        if (gameEngine.getGamePhase() == 1) {
                            gameEngine.m_pDisplay.loadTitleView();
                        }
                    }
                } else if (msg.what == 6 || msg.what == 7) {
                    // these messages need no handling
                } else if(msg.what == 10) {
                    Uri uri = Uri.parse("http://www.promo.example");
                    // Message 10 passes a fixed address to whatever app handles ACTION_VIEW, which
                    // takes the user out of the game.
                    Intent in = new Intent(Intent.ACTION_VIEW,uri);
                    AppHolder.activity.startActivity(in);
                } else if(msg.what == 11){
                    // The phone web layout is removed only when present, and its reference is
                    // cleared so a repeated message 11 does nothing.
                    if(gameEngine.m_phoneweblayout!=null){
                        ViewGroup parent = (ViewGroup) gameEngine.m_phoneweblayout.getParent();
                        parent.removeView(gameEngine.m_phoneweblayout);
                        gameEngine.m_phoneweblayout =null;
                    }
                } else if(msg.what == 12) {
                    String serviceName = StringTable.get(64);
                    LayoutInflater factory = (LayoutInflater) AppHolder.activity.getSystemService(serviceName);
                    // The waiting layout and its spinner image are stored on the display so that
                    // message 13 can remove them.
                    gameEngine.m_pDisplay.m_waitingLayout = (FrameLayout)factory.inflate(R.layout.waitting, null);
                    gameEngine.m_pDisplay.m_waitingView = (ImageView) gameEngine.m_pDisplay.m_waitingLayout.findViewById(R.id.waittingView);

                    gameEngine.m_pDisplay.m_waitingLayout.setBackgroundColor(Color.BLACK);

                    TextView msgTxt = (TextView)gameEngine.m_pDisplay.m_waitingLayout.findViewById(R.id.msgTxt);
                    // The text comes from the message's Bundle under key 1973, not from msg.obj.
                    msgTxt.setText(msg.getData().getString(StringTable.get(1973)));

                    float scale = AppHolder.scale;
                    AppHolder.activity.addContentView(gameEngine.m_pDisplay.m_waitingLayout, new FrameLayout.LayoutParams((int) (800.0f *scale), (int)(480.0f*scale), Gravity.CENTER));

                    // The rotation is created once and reused. The reset and the settings below
                    // restart it on every show as one full turn per 1000 ms around the image
                    // centre, repeated endlessly at a constant speed.
                    if (gameEngine.m_pDisplay.m_rotateani == null) {
                        gameEngine.m_pDisplay.m_rotateani = new RotateAnimation( 0.0f, 359.0f ,	Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
                    }

                    gameEngine.m_pDisplay.m_rotateani.reset();
                    gameEngine.m_pDisplay.m_rotateani.setDuration( 1000L );
                    gameEngine.m_pDisplay.m_rotateani.setRepeatCount(Animation.INFINITE);
                    gameEngine.m_pDisplay.m_rotateani.setInterpolator(new LinearInterpolator());
                    gameEngine.m_pDisplay.m_waitingView.startAnimation(gameEngine.m_pDisplay.m_rotateani);
                } else if(msg.what == 13) {
                    // Message 13 expects the waiting layout that message 12 created.
                    ViewGroup parent = (ViewGroup) gameEngine.m_pDisplay.m_waitingLayout.getParent();
                    parent.removeView(gameEngine.m_pDisplay.m_waitingLayout);
                    gameEngine.m_pDisplay.m_waitingView = null;
                    gameEngine.m_pDisplay.m_waitingLayout = null;
                } else if(msg.what == 14) {
                    // Any previous effect view is removed first, so this branch leaves one GL view
                    // on screen.
                    if(gameEngine.m_pDisplay.m_vw3DEffect != null) {
                        ViewGroup parent = (ViewGroup) gameEngine.m_pDisplay.m_vw3DEffect.getParent();
                        parent.removeView(gameEngine.m_pDisplay.m_vw3DEffect);
                        gameEngine.m_pDisplay.m_vw3DEffect = null;
                    }

                    int distance = 0;
                    gameEngine.m_isViewBackuped_3D = 0;
                    // The distance from var 3170 reaches the GL view only as its tag.
                    distance = GlobalMacro.ObjectToInt(gameEngine.VAR_INT_VALUE(3170, 0, 0));

                    DDOpenglView glView = new DDOpenglView(AppHolder.activity);
                    glView.setTag(distance);
                    // For message 14, msg.obj must be the Bitmap that the renderer draws.
                    glView.setRenderer(new MatrixPaletteRenderer(AppHolder.activity, (Bitmap)msg.obj));

                    gameEngine.m_pDisplay.m_vw3DEffect = glView;
                    float scale = AppHolder.scale;
                    AppHolder.activity.addContentView(glView, new FrameLayout.LayoutParams((int)(800.0f *scale), (int)(480.0f*scale), Gravity.CENTER));
                } else if(msg.what == 15) {
                    // Removal is skipped when no effect view is shown, so message 15 can be sent
                    // at any time.
                    if(gameEngine.m_pDisplay.m_vw3DEffect != null) {
                        ViewGroup parent = (ViewGroup) gameEngine.m_pDisplay.m_vw3DEffect.getParent();
                        parent.removeView(gameEngine.m_pDisplay.m_vw3DEffect);
                        gameEngine.m_pDisplay.m_vw3DEffect = null;
                    }
                } else if (msg.what == 100) {
                    // Message 100 runs the engine's BGM seek callback on this looper's thread.
                    gameEngine.runBGMSeekCallback();
                } else if (msg.what == 16) {
                    // Message 16 detaches the movie view without calling stopPlayback or resuming
                    // sound, unlike message 1.
                    if (gameEngine.m_movPlayer == null)
                        return;

                    if (null != gameEngine.m_movPlayer.getParent()) {
                        ((ViewGroup) gameEngine.m_movPlayer.getParent()).removeView(gameEngine.m_movPlayer);
                        gameEngine.m_movPlayer = null;
						// The movie view at child 8448 has its isMoviePlaying cleared only when a
						// player was actually detached.
						MovieView mv = (MovieView) gameEngine.m_pDisplay.getChild(8448);
						if (mv != null) {
							mv.isMoviePlaying = false;
						}
                    }
                }
            }
            catch(Exception e)
            {
                // errors while updating the views are ignored
            }

        }
    }
