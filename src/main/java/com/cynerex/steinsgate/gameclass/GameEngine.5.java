package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import org.kd.nodes.KDNode;

import appcontext.AppHolder;
import apppaths.PathConfig;
import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {
    public GameDatabase m_database;
    public ScriptParser m_pScriptParser;
    public GameView m_pDisplay;

    public int m_nBGMVolum; //背景音乐音量
    public int m_nEFFVolum;
    public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
    public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
    public boolean m_fAdjustVolume;

    public Stack<Object> operatorStack; //操作符栈
    public Stack  <Object> operandStack; //操作数栈
    public Vector<Object> m_arrGamePhase;
    public RepeatableVideoView m_movPlayer;
    Handler handler;
    public int m_isViewBackuped = 0;
    public int m_isViewBackuped_3D = 0;
    public boolean m_bIsReadLetterMode = false;


    public void call(Vector<Object> args) {
        String strThis_story_file = GlobalMacro.toStringAny(PARAM(args, 0));
        String strThis_story_label = GlobalMacro.toStringAny(PARAM(args, 1));
        // The current position is pushed first so that end() can pop it and return here.
        m_pScriptParser.push();
        m_pScriptParser.loadScript(strThis_story_file, strThis_story_label, null);
    }

    public boolean canOpenExtra() {
        return false;
    }

    public void changeSoundVol(boolean bFullMode) {
        if (!m_fAdjustVolume) {
            return;
        }

        try {
            // Outside full mode, every player is set to half of its normal level.
            float fVal = 0.5f;
            if (bFullMode) {
                fVal = 1.0f;
            }

            if (m_sndBGM.pPlayer != null) {
                // The volumes and channel levels are percentages. For example, BGM 80, channel 50
                // in full mode gives 80*1*50/100/100 = 0.4, and 0.2 otherwise.
                float bgmVol = (float) (m_nBGMVolum * fVal * m_sndBGM.nChannelVol / 100.0f / 100.0);
                m_sndBGM.pPlayer.setVolume(bgmVol, bgmVol);
            }

            for (int i = 0; i < 3; i++) {
                if (m_sndEFF[i].pPlayer != null) {
                    float effVol = m_nEFFVolum * fVal * m_sndEFF[i].nChannelVol / 100.0f / 100.0f;
                    m_sndEFF[i].pPlayer.setVolume(effVol, effVol);
                }
            }
        } catch (Exception e) {
            Log.i("test", "setvolume exeption=" + e.getMessage());
        }
    }

    public void check3DEffect(Canvas canvas) {
        if (m_pDisplay.m_vw3DEffect != null) {
            // Uses the same 0/2 state as the video check, tracked separately in
            // m_isViewBackuped_3D.
            if (m_isViewBackuped_3D == 0) {
                int tag = (Integer) m_pDisplay.m_vw3DEffect.getTag();

                m_pDisplay.hideViewBehindVideo(tag);

                canvas.save();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.restore();

                if (m_pDisplay.m_vwTextPanel != null && !m_pDisplay.m_vwTextPanel.getIsHidden()) {
                    m_pDisplay.m_vwTextPanel.setIsHidden(false);

                    if (m_pDisplay.m_vwReadMode != null) {
                        m_pDisplay.m_vwReadMode.setIsHidden(false);
                    }
                }

                KDNode node = m_pDisplay.getChild(265);
                if (node != null) {
                    node.setIsHidden(false);
                }

                m_isViewBackuped_3D = 2;
            }
        } else if (m_isViewBackuped_3D != 0) {
            if (m_pDisplay.m_vw3DEffect == null) {
                m_pDisplay.showViewOverVideo();
                m_isViewBackuped_3D = 0;
            }
        }
    }

    public void checkCG(Vector<Object> args) {
        String label1 = GlobalMacro.toStringAny(PARAM(args, 0));

        if (m_database.getEVReleaseCount() == 104) {
            m_pScriptParser.gotoLabel(label1);
        }
    }

    public boolean checkEFF(int sound) {
        try {
            if (m_sndEFF[sound].pPlayer != null) {
                if (!m_sndEFF[sound].pPlayer.isPlaying()) {
                    return false;
                }

                // Returns true only while the slot is playing and has not yet reached its end. An
                // index outside the three slots raises an exception that is caught, giving false.
                if (m_sndEFF[sound].pPlayer.getDuration() > m_sndEFF[sound].pPlayer.getCurrentPosition()) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }

        return false;
    }

    public boolean checkEFFHalf(int sound) {
        try {
            // True only during the first half of playback, e.g. duration 3000 with position 1200
            // gives true, and position 1600 gives false.
            if ((m_sndEFF[sound].pPlayer != null)
                    && m_sndEFF[sound].pPlayer.isPlaying()
                    && ((double) m_sndEFF[sound].pPlayer.getDuration() / 2.0 > (double) m_sndEFF[sound].pPlayer.getCurrentPosition())) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    public boolean checkGCServer() {
        return true;
    }

    public void checkPurchase() {
    }

    public boolean checkVOCPlaying() {
        return false;
    }

    public void checkVideoPlay(Canvas canvas) {
        try {
            if ((m_movPlayer != null) && m_movPlayer.isPlaying()) {
                // m_isViewBackuped is 0 while the views are shown normally and 2 once they have
                // been hidden for the video. This makes the hiding run once per playback, and the
                // views come back only when the player is gone.
                if (m_isViewBackuped == 0) {
                    m_pDisplay.hideViewBehindVideo();

                    canvas.save();
                    // The canvas is cleared to transparent so the video surface underneath shows
                    // through.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.restore();

                    if (m_pDisplay.m_vwTextPanel != null) {
                        m_pDisplay.m_vwTextPanel.setIsHidden(false);

                        if (m_pDisplay.m_vwReadMode != null) {
                            m_pDisplay.m_vwReadMode.setIsHidden(false);
                        }
                    }

                    KDNode node = m_pDisplay.getChild(265);
                    if (node != null) {
                        node.setIsHidden(false);
                    }
                    if (m_pDisplay.phoneMovieView != null) {
                        m_pDisplay.phoneMovieView.setIsHidden(false);
                    }
                    if (m_pDisplay.phoneAttachView != null) {
                        m_pDisplay.phoneAttachView.setIsHidden(false);
                    }

                    if (m_pDisplay.m_dateView != null) {
                        m_pDisplay.m_dateView.setIsHidden(false);
                    }


                    if (m_pDisplay.m_specialEffect != null
                            && m_pDisplay.m_specialEffect.timeleapLayer != null) {
                        if (m_pDisplay.m_BGBUF[7] != null) {
                            m_pDisplay.m_BGBUF[7].setIsHidden(false);
                            m_pDisplay.m_specialEffect.timeleapLayer.setIsHidden(false);
                        }
                        if (m_pDisplay.m_MASKBUF[2] != null) {
                            m_pDisplay.m_MASKBUF[2].setIsHidden(false);
                        }
                    }

                    m_isViewBackuped = 2;
                }
            } else if (m_isViewBackuped != 0) {
                if (m_movPlayer == null) {
                    m_pDisplay.showViewOverVideo();
                    m_isViewBackuped = 0;
                }
            }

        } catch (Exception e) {

            // On any failure the hidden views are restored, so the screen is never left blank.
            if (m_isViewBackuped != 0) {
                m_pDisplay.showViewOverVideo();
                m_isViewBackuped = 0;
            }
        }
    }

    public boolean checkVoicePak(int num) {
        // The file name is zero-padded, e.g. num 3 gives "voice03.pak". The pak only counts as
        // present when its byte length matches the table exactly.
        File fs = new File(PathConfig.rootPath + String.format("voice%02d.pak",  num));
        if (!fs.exists()) {
            return false;
        }
        long s1 = fs.length();
        // The size table is indexed with a gap: num 0 reads entry 4, num 1 reads entry 5, num 2
        // reads entry 7. Entry 6 is never used here.
        int num1 = num<2 ? 4 : 5;
        if (s1 == GlobalMacro.gResourceData[num + num1]) {
            return true;
        }
        return false;
    }

    public void clearGamePhase() {
        m_arrGamePhase.removeAllElements();
    }

    public void commitAnimation(Vector<Object> args) {
        this.m_pDisplay.m_pEngine.isSkipping();

        // Animations are drawn only when not skipping.
        this.m_pDisplay.redrawGameView(!this.m_pDisplay.m_pEngine.isSkipping());
        this.m_pDisplay.clearAnimateValues();
        m_bIsReadLetterMode = false;
    }




    void convertMovie(String name) {
        String sname = "";
        try {
            // The output folder is emptied, or created, only when no movie player exists.
            if (m_movPlayer == null) {
                File file55 = new File(PathConfig.rootPath + "movies1/");
                if (file55.exists()) {
                    File[] fileList = file55.listFiles();
                    for (int i = 0; i < fileList.length; i++) {
                        fileList[i].delete();
                    }
                } else {
                    file55.mkdirs();
                }
            }

            SharedPreferences prefs = AppHolder.context.getSharedPreferences("O", 0);
            sname = prefs.getString("Lang", "");
            // The language folder is used only when it holds this movie. Otherwise the unsuffixed
            // folder is read.
            if (!sname.equals("")) {
                File f1i5le = new File(PathConfig.rootPath + StringTable.getString(1880) + "_" + sname + "/" + name + StringTable.getString(1769));
                if (f1i5le.exists()) {
                    sname = "_" + sname;
                } else {
                    sname = "";
                }
            } else {
                sname = "";
            }

            FileInputStream fis;
            DataInputStream dis;
            FileOutputStream fos;
            DataOutputStream dos;
            fis = new FileInputStream(PathConfig.rootPath + StringTable.getString(1880) + sname + "/" + name + StringTable.getString(1769));
            dis = new DataInputStream(new BufferedInputStream(fis));
            fos = new FileOutputStream(PathConfig.rootPath + "movies1/" + name + ".mp4");
            dos = new DataOutputStream(new BufferedOutputStream(fos));
            byte[] buffer = new byte[1024];
            int cnt;
            int t = 0;
            cnt = dis.read(buffer);
            while (cnt > 0) {
                // only the first 100 bytes of the file are XOR-masked
                if (t == 0) {
                    for (int i = 0; i < 100; i++) {
                        buffer[i] = (byte) (buffer[i] ^ 0x64);
                    }
                    t = 1;
                }
                dos.write(buffer, 0, cnt);
                cnt = dis.read(buffer);
            }
            dos.close();
            fos.close();
            dis.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void copyBG(Vector<Object> args) {
        // Script slot numbers are 1-based and the display's are 0-based, e.g. "1" becomes slot 0.
        // Each argument is evaluated as an expression first.
        int num1 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 0)))) - 1;
        int num2 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 1)))) - 1;

        this.m_pDisplay.copyBG(num1, num2);
    }

    public void copyCHA(Vector<Object> args) {
        int num1 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 0)))) - 1;
        int num2 = GlobalMacro.ObjectToInt(this.evaluate(GlobalMacro.toStringAny(PARAM(args, 1)))) - 1;

        this.m_pDisplay.copyCHA(num1, num2);
    }

    public void copyCHAPri(Vector<Object> args) {
    }

    public void destroyMoviePlayer() {
        if (m_movPlayer == null) {
            return;
        }

        m_pDisplay.removeMovieControl();
        // The completion listener is detached first so it cannot fire while the player is being
        // torn down.
        m_movPlayer.setOnCompletionListener(null);
        int moviePlayerTag = GlobalMacro.ObjectToInt(m_movPlayer.getTag());

        Message msg = new Message();
        msg.what = 16;

        handler.sendMessage(msg);
        resumeAllSound();

        // Every listed tag rolls the game phase back. Tags 16 and 27 also resume the script, and
        // tag 29 restarts background music before rolling back.
        switch (moviePlayerTag) {
            case 15:
                rollbackGamePhase();
                break;
            case 16:
                rollbackGamePhase();
                runScript();
                break;
            case 26:
                rollbackGamePhase();
                break;
            case 27:
                rollbackGamePhase();
                runScript();
                break;
            case 29:
                playBGM(StringTable.getString(1881), -1);
                rollbackGamePhase();
                break;
        }

        if (getGamePhase() == 1) {
            m_pDisplay.animationPreview();
        }


        setFlag(1823, false);
        String path = PathConfig.rootPath;
    }

    public void downloadVoice(int voiceID) {
    }

    public void end(Vector<Object> args) {
        HashMap<String, Object> returnValue = m_pScriptParser.pop();
        // An empty call stack means there is nothing to return to, so the script stops. Otherwise
        // the saved script resumes at its saved line with its saved parameters.
        if (returnValue == null) {
            stopScript();
        } else {
            String scriptName = GlobalMacro.toStringAny(returnValue.get(StringTable.getString(1882)));
            int lineNum = GlobalMacro.ObjectToInt(returnValue.get(StringTable.getString(1883)));
            Vector<Object> prams = (Vector<Object>) returnValue.get(StringTable.getString(1884));
            m_pScriptParser.loadScript(scriptName, lineNum, prams);
        }
    }

    public void endMovie(Vector<Object> args) {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public Object evaluate(String exp) {
        // calculate() works on the operatorStack and operandStack fields, so evaluations are
        // serialised on this engine. Fresh stacks stop leftovers from an earlier expression from
        // leaking in.
        synchronized (this) {
            operatorStack = new Stack<Object>();//操作符栈
            operandStack = new Stack<Object>();//操作数栈
            int i = 0;
            boolean flag = false;

            for (i = 0; i < exp.length(); i++) {
                String subStr = exp.substring(i);//把表达式的subStr字符开始和到结束的部分支取出来

                //判断表达式首字符是否以"$"开始;是取出"$"及其后一个字符放到操作符栈;否继续判断
                if (subStr.startsWith("$")) {
                    // A '$' operator always takes the next character with it, e.g. "$a". The i++
                    // skips that character.
                    operatorStack.push(subStr.substring(0, 2));
                    i++;
                    flag = false;
                }
                //判断表达式首字符是否以"("开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("(")) {
                    operatorStack.push(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以")"开始;是表达式首字符以")"开始,调用calculate() 方法进行运算;否继续判断
                else if (subStr.startsWith(")")) {
                    // A ')' reduces the bracketed group right away, and the result then counts as
                    // an operand, so the flag becomes true.
                    calculate();
                    flag = true;
                }
                //判断表达式首字符是否以"+"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("+")) {
                    operatorStack.push(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"-"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("-")) {
                    // flag is true right after an operand or a closing ')', so a '-' there is a
                    // binary operator. When it is false, the '-' starts an operand and is read as
                    // part of the token, e.g. "-5+2" yields the token "-5".
                    if (flag == false) {
                        subStr = subStr.trim();//去掉前后空格
                        // Unlike the general operand branch below, this list has no '-', so the
                        // leading minus stays in the token instead of being split off.
                        char delims[] = new char[]{'(', ')', '+', '*', '/', '<', '>', '$', '&', '!', '|'};

                        String regex = new String(delims);
                        // Turns the delimiters into an alternation of escaped characters, e.g.
                        // "()+" becomes "\(|\)|\+". The next line drops the trailing '|'.
                        regex = regex.replaceAll("(.)", "\\\\$1|");
                        regex = regex.replaceAll("\\|$", "");
                        String[] temps = subStr.split("(" + regex + ")");

                        // split drops trailing empty strings, so a rest made only of delimiters
                        // gives an empty array, and the whole evaluation then returns 0.
                        if (temps.length == 0) {
                            String path55 = PathConfig.rootPath;
                            return 0;
                        }

                        subStr = temps[0];//获得分割后的第一段

                        if (subStr.length() == 0) {
                            continue;
                        }

                        if (subStr.startsWith("0x")) {
                            // Hex literals are pushed as Long while decimal ones go through
                            // ObjectToInt, so the operand stack can hold both kinds. "0xFF" pushes
                            // 255L.
                            operandStack.add(Long.parseLong(subStr.substring(2).toUpperCase(), 16));
                        } else if (isInteger(subStr)) {
                            operandStack.add(GlobalMacro.ObjectToInt(subStr));
                        } else {
                            // Any token that is neither a number nor hex is looked up as a macro
                            // name in the database.
                            operandStack.add(m_database.getMacroValue(subStr));
                        }

                        // The loop adds one more, so this puts i just past the token, e.g. "0x1F"
                        // read at i=3 leaves i=6 and the scan resumes at 7.
                        i += subStr.length() - 1;
                        flag = true;
                        continue;
                    } else {
                        operatorStack.push(subStr.substring(0, 1));
                        flag = false;
                    }
                }
                //判断表达式首字符是否以"*"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("*")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"/"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("/")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以">>"开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith(">>")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"<<"开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("<<")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"<="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("<=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以">="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith(">=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"=="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("==")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以"!="开始;是取出二个字符放到操作符栈,i向前移动;否继续判断
                else if (subStr.startsWith("!=")) {
                    operatorStack.add(subStr.substring(0, 2));
                    i += 1;
                    flag = false;
                }
                //判断表达式首字符是否以">"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith(">")) {
                    // The single '>' and '<' are tested only after the two-character forms above,
                    // so ">=", ">>", "<=" and "<<" are never split into two operators.
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"<"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("<")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"&"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("&")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"|"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("|")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"^"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("^")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                }
                //判断表达式首字符是否以"%"开始;是取出一个字符放到操作符栈;否继续判断
                else if (subStr.startsWith("%")) {
                    operatorStack.add(subStr.substring(0, 1));
                    flag = false;
                } else {
                    subStr = subStr.trim();//去掉前后空格
                    char delims[] = new char[]{'(', ')', '+', '-', '*', '/', '<', '>', '$', '&', '!', '|'};

                    String regex = new String(delims);
                    regex = regex.replaceAll("(.)", "\\\\$1|");
                    regex = regex.replaceAll("\\|$", "");
                    String[] temps = subStr.split("(" + regex + ")");

                    if (temps.length == 0) {
                        String path55 = PathConfig.rootPath;
                        return 0;
                    }

                    subStr = temps[0];//获得分割后的第一段

                    // An empty first segment means the text starts with a delimiter not handled
                    // above, such as a lone '!'. That character is skipped.
                    if (subStr.length() == 0) {
                        continue;
                    }

                    if (subStr.startsWith("0x")) {
                        operandStack.add(Long.parseLong(subStr.substring(2).toUpperCase(), 16));
                    } else if (subStr.startsWith("\"")) {
                        //字符串常量,去掉两端的引号
                        String text = subStr.substring(1);
                        // The opening quote is always dropped. The closing one is removed only
                        // when present.
                        if (text.endsWith("\"")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        operandStack.add(text);
                    } else if (isInteger(subStr)) {
                        operandStack.add(GlobalMacro.ObjectToInt(subStr));
                    } else {
                        operandStack.add(m_database.getMacroValue(subStr));
                    }

                    i += subStr.length() - 1;
                    flag = true;
                    continue;
                }
                flag = false;
                continue;
            }

            // After the scan, whatever is left on both stacks is reduced to the final value.
            return calculate();
        }
    }

}
