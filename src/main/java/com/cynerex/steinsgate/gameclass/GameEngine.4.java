package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import unnamed.StringTable;

/**
 * Runs script commands against the game database, the per-thread variable vector and the display,
 * and evaluates script expressions with the operand and operator stacks.
 */
@SuppressLint("ParserError")
public class GameEngine {
    public GameDatabase m_database;
    public MESDATA m_stMess = new MESDATA();
    public String m_strName;
    public int m_needAssignType;
    public Object m_needAssignKey;
    public Object m_needAssignValue;
    public boolean m_needAssignFlagValue;
    public Vector<Object> m_threadVariables;
    public GameView m_pDisplay;
    public Vector<Object> m_arrHisMess;
    public double theadWaitStartTime;
    public double threadSleeepDuration;
    public Stack<Object> operatorStack;
    public Stack<Object> operandStack;

    /**
     * Parameter 0 is the event ID and parameter 1 the mail index. Bits 1 and 8 are set on the mail
     * flag, and bit 8 is cleared again by RandomMail_End. The event ID is kept in
     * randomMailAccount so RandomMail_End can find it.
     */
    public void RandomMail_Active(Vector<Object> arrParams) {
        int eventID = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        int mailID = ParamEvaluator.evaluateIntParam(this, arrParams, 1);
        m_database.mailFlag[mailID] |= 1;
        m_database.mailFlag[mailID] |= 8;
        m_database.setUnreadMail(this, mailID);
        m_database.randomMailActive = true;
        m_database.randomMailAccount = eventID;
    }

    public void RandomMail_End(Vector<Object> arrParams) {
        // 999 is the "no event" value: RandomMail_End writes it back at the end, and it suppresses
        // the per-event variable update.
        int eventID = m_database.randomMailAccount;
        int mailIndex = GlobalMacro.ObjectToInt(getValueForVariable(3310));
        // Only when bit 16 of the mail flag is clear is the event's variable set to 999. For
        // example, event 4 writes 999 to variable 3329.
        if ((m_database.mailFlag[mailIndex] & 16) == 0 && eventID != 999) {
            int varIndex = 3325 + eventID;
            setValueForVarWithIndex(varIndex, 999);
        }
        m_database.mailFlag[mailIndex] &= ~8;
        m_database.randomMailActive = false;
        m_database.randomMailAccount = 999;
    }

    public void SEDelayStop(Vector<Object> arrParams) {
        GameEngine pEngine = m_pDisplay.m_pEngine;
        if (pEngine.isSkipping())
            removeSound(1, 0);
    }

    public void SET_FLAG(int nFlagKey, boolean bFlagValue) {
        setFlagWithKey(nFlagKey, bFlagValue);
    }

    public void SET_POST_SCREEN(Vector<Object> arrParams) {
        // The low byte of variable 52 selects one post screen, and the high byte selects any
        // number of others.
        int postScreen = SV(52);
        // Only the lowest set bit of the low byte counts, because of the break. For 0x06, only i =
        // 1 applies: variable 2428 is set to 21 and flag 2401 is set.
        for (int i = 0; i < 8; ++i) {
            int mask = 1 << i;
            if ((postScreen & mask) != 0) {
                int gamePhaseValue = i * 20 + 2408;
                setOnlyVarValue(gamePhaseValue, 21);
                int flagKey = i + 2400;
                setFlag(flagKey, true);
                break;
            }
        }

        // Every set bit in bits 8–15 counts. For 0x0300, j = 0 and j = 1 each add 21 to variables
        // 2610 and 2630 and set flags 2410 and 2411.
        for (int j = 0; j < 8; ++j) {
            int mask = 256 << j;
            if ((postScreen & mask) != 0) {
                int flagKey = j * 20 + 2610;
                int currentFlag = SV(flagKey);
                int newFlag = currentFlag + 21;
                setOnlyVarValue(flagKey, newFlag);
                int flagIndex = j + 2410;
                setFlag(flagIndex, true);
            }
        }
    }

    public void SET_VAR_INT_VALUE(int a, int b, int c, int nIntValue) {
        // Row/column addressing: index = b * c + a, so a = 5, b = 2, c = 20 gives 45.
        // VAR_INT_VALUE and VAR_STRING_VALUE read with the same formula.
        int index = b * c + a;
        setValueForVarWithIndex(index, nIntValue);
    }

    public void SET_VAR_STRING_VALUE(int a, int b, int c, String strValue) {
        int index = b * c + a;
        setStringValueForVarWithIndex(index, strValue);
    }

    public void SEWait(Vector<Object> arrParams) {
        m_pDisplay.m_pEngine.isSkipping();
    }

    public void SEWaitHalf(Vector<Object> arrParams) {
        m_pDisplay.m_pEngine.isSkipping();
    }

    public int SV(Integer key) {
        Object value = getValueForVariable(key);
        return GlobalMacro.ObjectToInt(value);
    }

    public Object SVS(Integer key) {
        return getValueForVariable(key);
    }

    public void SetCharaBodyType(Vector<Object> arrParams) {
        m_pDisplay.setCharaBody();
    }

    public void SetPlayMode(Vector<Object> arrParams) {
        int nPlayMode = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        // Modes 1 and 4 both map to mark 2. Any value outside 0–4 leaves the mark unchanged.
        switch (nPlayMode) {
            case 0:
                m_pDisplay.setReadModeMark(0);
                break;
            case 1:
                m_pDisplay.setReadModeMark(2);
                break;
            case 2:
                m_pDisplay.setReadModeMark(3);
                break;
            case 3:
                m_pDisplay.setReadModeMark(1);
                break;
            case 4:
                m_pDisplay.setReadModeMark(2);
                break;
        }
    }

    public void SetRevMes(Vector<Object> arrParams) {
        // Drops the oldest entry before adding, so the history never holds more than 102 messages.
        if (m_arrHisMess.size() > 101) {
            m_arrHisMess.remove(0);
        }
        // The voice file of the outgoing message is deleted before that message is replaced.
        if (m_stMess.strVoc != null) {
            String filePath = AppPaths.PathConfig.path + "voices/" + m_stMess.strVoc + StringTable.get(1769);
            File deleteFile = new File(filePath);
            deleteFile.delete();
        }
        // A fresh MESDATA is created, not a reuse of the old one, because the old object is still
        // referenced by the history.
        m_stMess = new MESDATA();
        Object messageObj = PARAM(arrParams, 0);
        m_stMess.strMes = GlobalMacro.toStringAny(messageObj);
        m_arrHisMess.add(m_stMess);
        m_strName = null;
    }

    public void SyncBNO(Vector<Object> arrParams) {
        // Variables 400–412 are cleared first so every bit below comes only from the current
        // slots. Bits 6, 11 and 12 are cleared here but never set by this loop.
        for (int i = 0; i < 13; ++i) {
            setValueForVarWithIndex(400 + i, 0);
        }
        // There are eight slots, read from variables 2618, 2638, … 2758. A match on slot j sets
        // bit j in the matched variable.
        for (int j = 0; j < 8; ++j) {
            int index = j * 20 + 2618;
            Object param = getValueForVariable(index);
            String paramStr = GlobalMacro.toStringAny(param);
            if (paramStr.equals(StringTable.get(745))) {
                continue;
            }
            int bitIndex = -1;
            // The first matching prefix wins, so reordering these tests changes which variable
            // gets the bit when prefixes overlap.
            if (paramStr.startsWith(StringTable.get(1857))) {
                bitIndex = 0;
            } else if (paramStr.startsWith(StringTable.get(1858))) {
                bitIndex = 7;
            } else if (paramStr.startsWith(StringTable.get(1859))) {
                bitIndex = 5;
            } else if (paramStr.startsWith(StringTable.get(1860))) {
                bitIndex = 1;
            } else if (paramStr.startsWith(StringTable.get(1861))) {
                bitIndex = 2;
            } else if (paramStr.startsWith(StringTable.get(1707))) {
                bitIndex = 9;
            } else if (paramStr.startsWith(StringTable.get(1862))) {
                bitIndex = 10;
            } else if (paramStr.startsWith(StringTable.get(1863))) {
                bitIndex = 3;
            } else if (paramStr.startsWith(StringTable.get(1864))) {
                bitIndex = 4;
            } else if (paramStr.startsWith(StringTable.get(1865))) {
                bitIndex = 8;
            }
            if (bitIndex != -1) {
                int varIndex = 400 + bitIndex;
                int currentValue = GlobalMacro.ObjectToInt(getValueForVariable(varIndex));
                currentValue |= 1 << j;
                setValueForVarWithIndex(varIndex, currentValue);
            }
        }
    }

    public void SystemMesSetMes(Vector<Object> arrParams) {
        Object messageObj = PARAM(arrParams, 0);
        String message = GlobalMacro.toStringAny(messageObj);
        m_pDisplay.drawSystemMes(message);
    }

    public void Thd_WaitTIM(Vector<Object> arrParams) {
        Object waitTime = m_threadVariables.get(47);
        int time = GlobalMacro.ObjectToInt(waitTime);
        // Thread variable 47 counts frames at 60 per second. For example, 90 gives a duration of
        // 1.5 seconds.
        threadSleeepDuration = (float) time / 60.0F;
        Calendar calendar = Calendar.getInstance();
        Date curDate = calendar.getTime();
        // The start time is in milliseconds since the epoch, while the duration above is in
        // seconds.
        theadWaitStartTime = curDate.getTime();
    }

    public void TimeLeapInit(Vector<Object> arrParams) {
        int year = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        int month = ParamEvaluator.evaluateIntParam(this, arrParams, 1);
        int day = ParamEvaluator.evaluateIntParam(this, arrParams, 2);
        int hour = ParamEvaluator.evaluateIntParam(this, arrParams, 3);
        int minute = ParamEvaluator.evaluateIntParam(this, arrParams, 4);
        int second = ParamEvaluator.evaluateIntParam(this, arrParams, 5);

        m_pDisplay.TimeLeapInit(year, month, day, hour, minute, second);
    }

    public Object VAR_INT_VALUE(int keyPrefix, int counter, int totalActions) {
        int key = counter * totalActions + keyPrefix;
        return getValueForVariable(key);
    }

    public Object VAR_STRING_VALUE(int keyPrefix, int counter, int totalActions) {
        int key = counter * totalActions + keyPrefix;
        return getValueForVariable(key);
    }

    public void WD_DRIFT(Vector<Object> arrParams) {
        int nWDDrfit = ParamEvaluator.evaluateIntParam(this, arrParams, 0);
        String movieFile = null;
        int newScriptStateIndex = 0;
        // Values 0–3 and 5–7, and any value not listed, do nothing. Value 17 plays a movie but
        // leaves thread variable 47 unchanged.
        switch (nWDDrfit) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                break;
            case 4:
                newScriptStateIndex = 870;
                movieFile = StringTable.get(1878);
                break;
            case 8:
                newScriptStateIndex = 872;
                movieFile = StringTable.get(1876);
                break;
            case 9:
                newScriptStateIndex = 873;
                movieFile = StringTable.get(1875);
                break;
            case 10:
                newScriptStateIndex = 874;
                movieFile = StringTable.get(1874);
                break;
            case 11:
                newScriptStateIndex = 875;
                movieFile = StringTable.get(1873);
                break;
            case 12:
                newScriptStateIndex = 876;
                movieFile = StringTable.get(1872);
                break;
            case 13:
                newScriptStateIndex = 877;
                movieFile = StringTable.get(1871);
                break;
            case 14:
                newScriptStateIndex = 878;
                movieFile = StringTable.get(1870);
                break;
            case 15:
                newScriptStateIndex = 879;
                movieFile = StringTable.get(1869);
                break;
            case 16:
                newScriptStateIndex = 880;
                movieFile = StringTable.get(1868);
                break;
            case 17:
                movieFile = "imv034b";
                break;
            case 18:
                newScriptStateIndex = 881;
                movieFile = StringTable.get(1867);
                break;
            case 19:
                newScriptStateIndex = 882;
                movieFile = StringTable.get(1866);
                break;
            case 21:
                newScriptStateIndex = 883;
                movieFile = StringTable.get(1877);
                break;
        }

        // Only non-zero indices are stored, so thread variable 47 keeps its previous value when no
        // state index was chosen. Thd_WaitTIM also reads this slot.
        if (GlobalMacro.intToBoolean(newScriptStateIndex)) {
            m_threadVariables.set(47, newScriptStateIndex);
        }

        if (movieFile != null) {
            // The game phase is switched before the movie starts.
            setGamePhase(27);
            playMovie(movieFile, false, 38, 0);
        }
    }

    /**
     * Adds the evaluated value to the variable named by parameter 0, in the form "$W(expr)" or
     * "$T(expr)". Returns 1 when the assignment is left pending in m_needAssign*, otherwise 0.
     */
    public int add(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object valueParam = PARAM(arrParams, 1);
        String strValue = GlobalMacro.toStringAny(valueParam);
        if (strName.startsWith("$")) {

            // Finds the last ')'. The key is the text between the 3-character prefix "$X(" and
            // that bracket, so "$W(12)" gives the key expression "12".
            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            // Requires at least one character between "$X(" and ')'. Names without a closing
            // bracket leave the index at -1 and are skipped.
            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                // The old value comes from evaluating the whole name, so it is read through the
                // same "$X" lookup the expression evaluator uses.
                Object oldValueObj = evaluate(strName);
                Object newValueObj = evaluate(strValue);
                int oldValue = GlobalMacro.ObjectToInt(oldValueObj);
                int newValue = oldValue + GlobalMacro.ObjectToInt(newValueObj);
                Integer valueToAssign = newValue;

                if (strName.startsWith("$W")) {
                    // Returns 1 only when the database reports the write and the key needs KD
                    // processing. Type 0 marks a pending variable value for the caller.
                    if (m_database.setValueForVar(key, valueToAssign) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = valueToAssign;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set((Integer) key, valueToAssign);
                }
            } else {
                String strScriptName = AppPaths.PathConfig.path;
            }
        } else {
            String strScriptName = AppPaths.PathConfig.path;
        }

        return 0;
    }

    /**
     * Assigns the evaluated parameter 1 to "$W(expr)", "$T(expr)" or "$F(expr)". Returns 1 when
     * the assignment is left pending in m_needAssign*.
     */
    public int assign(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object valueParam = PARAM(arrParams, 1);
        String strValue = GlobalMacro.toStringAny(valueParam);
        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                Object value = evaluate(strValue);

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key, value) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key), value);
                } else if (strName.startsWith("$F")) {
                    // Any non-zero value sets the flag. Type 1 marks a pending flag assignment.
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key, bValue) && isRequireKDProcess(1, key)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            } else {
                String strScriptName = AppPaths.PathConfig.path;
            }
        } else {

            String strScriptName = AppPaths.PathConfig.path;
        }

        return 0;
    }

    /**
     * Like assign, but the value is TB_TABLE1 indexed by the evaluated parameters 1 and 2, as row
     * and column.
     */
    public int assign1(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object pv1 = PARAM(arrParams, 1);
        String nv1 = GlobalMacro.toStringAny(pv1);
        Object pv2 = PARAM(arrParams, 2);
        String nv2 = GlobalMacro.toStringAny(pv2);

        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String keyStr = strName.substring(3, bracketCount);
                Object key = evaluate(keyStr);
                int v1 = GlobalMacro.ObjectToInt(evaluate(nv1));
                int v2 = GlobalMacro.ObjectToInt(evaluate(nv2));
                Integer value = GlobalMacro.TB_TABLE1[v1][v2];

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key, value) && isRequireKDProcess(0, key)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key;
                        m_needAssignValue = value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key), value);
                } else if (strName.startsWith("$F")) {
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key, bValue) && isRequireKDProcess(1, key)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            } else {
                String strScriptName = AppPaths.PathConfig.path;
            }
        } else {

            String strScriptName = AppPaths.PathConfig.path;
        }

        return 0;
    }

    /**
     * Like assign, but the value is TB_TimeLeap indexed by the evaluated parameter 2. Parameter 1
     * is not read.
     */
    public int assign2(Vector<Object> arrParams) {
        Object nameParam = PARAM(arrParams, 0);
        String strName = GlobalMacro.toStringAny(nameParam);
        Object keyval = PARAM(arrParams, 2);
        String keyval_ = GlobalMacro.toStringAny(keyval);

        if (strName.startsWith("$")) {

            int bracketCount = strName.length() - 1;
            while (bracketCount >= 0 && strName.charAt(bracketCount) != ')') {
                --bracketCount;
            }

            if (bracketCount > 3) {
                String key = strName.substring(3, bracketCount);
                Object key_ = evaluate(key);
                int key_index = GlobalMacro.ObjectToInt(evaluate(keyval_));
                Integer key_value = GlobalMacro.TB_TimeLeap[key_index];

                if (strName.startsWith("$W")) {
                    if (m_database.setValueForVar(key_, key_value) && isRequireKDProcess(0, key_)) {
                        m_needAssignType = 0;
                        m_needAssignKey = key_;
                        m_needAssignValue = key_value;
                        return 1;
                    }
                } else if (strName.startsWith("$T")) {
                    this.m_threadVariables.set(GlobalMacro.ObjectToInt(key_), key_value);
                } else if (strName.startsWith("$F")) {
                    boolean bValue = false;
                    if (GlobalMacro.ObjectToInt(key_value) != 0) {
                        bValue = true;
                    }

                    if (m_database.setFlag(key_, bValue) && isRequireKDProcess(1, key_)) {
                        m_needAssignType = 1;
                        m_needAssignKey = key_;
                        m_needAssignFlagValue = bValue;
                        return 1;
                    }
                }

            } else {
                String strScriptName = AppPaths.PathConfig.path;
            }
        } else {

            String strScriptName = AppPaths.PathConfig.path;
        }

        return 0;
    }


    public void attachKeyWait(Vector<Object> arrParams) {
        m_pDisplay.attachKeyWait();
    }

    public void backupGamePhase() {
    }

    public void beginAnimation(Vector<Object> arrParams) {
        m_pDisplay.initAnimateValues();
    }

    public void buyProduct(int nProductIndex) {
    }

    // Reduces the operand and operator stacks recursively until no operator is left
    // or an opening bracket is reached.
    public Object calculate() {
        // The right-hand operand is on top. Each binary branch then pops the left-hand operand
        // below it, so for "10 - 3" the stacks hold [10, 3] and ["-"] and the result is 7.
        Object operand2 = operandStack.pop();
        // A null operand ends the whole reduction with null. This also happens on the call right
        // after an unknown operator pushes null.
        if (operand2 == null) {
            String strScriptName = AppPaths.PathConfig.path;
            return null;
        } else {
            String opt = null;

            if (!this.operatorStack.isEmpty()){
                opt = GlobalMacro.toStringAny(this.operatorStack.pop());
            }

            // With no operator left, the remaining operand is the final result.
            if (opt == null) {
                return operand2;
            } else {
                // A "(" stops the recursion: the bracketed value is pushed back and returned, and
                // any operators below it stay on the stack for the enclosing reduction.
                if (opt.equals("(")) {
                    String nextOp = null;

                    if (!this.operatorStack.isEmpty()) {
                        Object obj = this.operatorStack.get(this.operatorStack.size() - 1);
                        nextOp = GlobalMacro.toStringAny(obj);
                    }

                    Object value = null;

                    // A "$x" operator before the bracket selects where the bracketed value is looked up.
                    if (nextOp != null && nextOp.startsWith("$")) {
                        if (nextOp.equals("$W")) {
                            value = (Object) m_database.getValueForVar(operand2);
                        } else if (nextOp.equals("$T")) {
                            int index = GlobalMacro.ObjectToInt(operand2);
                            value = (Object) m_threadVariables.get(index);
                        } else if (nextOp.equals("$F")) {
                            value = (Object) m_database.getFlagWithKey(GlobalMacro.ObjectToInt(operand2));
                        } else if (nextOp.equals("$R")) {
                            Random rng = new Random();
                            String log = "operand2=" + GlobalMacro.ObjectToInt(operand2);
                            Log.i(StringTable.get(1879), log);
                            // The range is raised to at least 1 because Random.nextInt rejects
                            // values of zero or less. The result lies in [0, range), so 6 gives
                            // 0–5.
                            Integer range = GlobalMacro.ObjectToInt(operand2);
                            if (range <= 0) {
                                range = 1;
                            }
                            value = rng.nextInt(range);
                        } else if (nextOp.equals("$L")) {
                            value = operand2;
                        } else {
                            value = null;
                        }

                        // Removes the "$x" selector as well as the "(", so the selector is used
                        // only once.
                        this.operatorStack.pop();
                    } else {
                        value = operand2;
                    }

                    operandStack.push(value);
                    return value;
                } else if (opt.equals("+")) {

                    Object operand1 = operandStack.pop();
                    Integer result = GlobalMacro.ObjectToInt(operand1) + GlobalMacro.ObjectToInt(operand2);
                    operandStack.push(result);
                    return calculate();
                } else if (opt.equals("-")) {
                    Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer value2 = GlobalMacro.ObjectToInt(operand2);
                    Integer value = value1 - value2;
                    operandStack.push(value);
                    return calculate();
                } else if (opt.equals("*")) {
                    Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer value2 = GlobalMacro.ObjectToInt(operand2);
                    Integer value = value1 * value2;

                    operandStack.push(value);
                    return calculate();
                } else if (opt.equals("/")) {

                    Object dividend = operandStack.pop();
                    Object quotient = dividend;
                    if (operand2.toString() != StringTable.get(14))
                        quotient = GlobalMacro.ObjectToInt(dividend) / GlobalMacro.ObjectToInt(operand2);
                    operandStack.push(quotient);
                    return calculate();
                } else if (opt.equals(">>")) {
                    // Java uses only the low 5 bits of an int shift count, so a count of 33 shifts
                    // by 1.
                    Integer operand1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer operand2_ = GlobalMacro.ObjectToInt(operand2);
                    Integer result = operand1 >> operand2_;
                    operandStack.push(result);
                    return calculate();
                } else if (opt.equals("<<")) {
                    Integer operand1 = GlobalMacro.ObjectToInt(operandStack.pop());
                    Integer operand2_ = GlobalMacro.ObjectToInt(operand2);
                    Integer result = operand1 << operand2_;
                    operandStack.push(result);
                    return calculate();
                } else {
                    Integer compareResult;
                    if (opt.equals("<=")) {

                        // The ordering comparisons push Boolean results, while "==" and "!=" push
                        // Integer 1 or 0. Both kinds then go through ObjectToInt in any later
                        // arithmetic.
                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) > GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals(">=")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) < GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("==")) {
                        // "==" and "!=" compare the string forms, so an Integer 5 and a String "5"
                        // are equal.
                        if (GlobalMacro.toStringAny(operandStack.pop()).equals(GlobalMacro.toStringAny(operand2))) {
                            compareResult = 1;
                        } else {
                            compareResult = 0;
                        }
                        operandStack.push(compareResult);
                    } else if (opt.equals("!=")) {
                        if (GlobalMacro.toStringAny(operandStack.pop()).equals(GlobalMacro.toStringAny(operand2))) {
                            compareResult = 0;
                        } else {
                            compareResult = 1;
                        }
                        operandStack.push(compareResult);
                    } else if (opt.equals(">")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) <= GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("<")) {

                        compareResult = GlobalMacro.ObjectToInt(operandStack.pop()) >= GlobalMacro.ObjectToInt(operand2) ? 0 : 1;
                        operandStack.push(compareResult == 1);
                    } else if (opt.equals("&")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 & value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("|")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 | value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("^")) {

                        Integer value1 = GlobalMacro.ObjectToInt(operandStack.pop());
                        Integer value2 = GlobalMacro.ObjectToInt(operand2);
                        Integer value = value1 ^ value2;
                        operandStack.push(value);
                        return calculate();
                    } else if (opt.equals("%")) {
                        int remainder = GlobalMacro.ObjectToInt(operandStack.pop());
                        // Java's % takes the sign of the left operand, so -7 % 3 is -1. A zero
                        // divisor throws ArithmeticException.
                        remainder %= GlobalMacro.ObjectToInt(operand2);
                        operandStack.push(remainder);
                        return calculate();
                    } else {
                        // An unknown operator yields no value.
                        operandStack.push(null);
                    }

                    return calculate();
                }
            }
        }
    }

}
