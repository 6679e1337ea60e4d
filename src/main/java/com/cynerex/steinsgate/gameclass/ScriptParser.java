/*
 * Steps through a script one command at a time, jumps to labels, and keeps return points so a
 * called script can go back to its caller. loadScript picks the line vector from the engine-held
 * macro scripts, a supplied vector or a resource file, then sets the position and calls nextLine.
 * nextLine marks the line being left as read and advances, and gotoLabel and loadScript both move
 * through it. push and pop keep the run and content stacks at the same depth, and setParserState
 * and loadParserState copy the position and run stack to and from the engine database.
 */
package com.cynerex.steinsgate.gameclass;

import android.util.Log;

import app.AppHolder;
import config.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import unnamed.StringTable;

/**
 * Runs a script held as a vector of lines, stopping only on lines that start with "#". The run
 * stack holds "name:line" strings and the content stack holds the matching line vectors. A
 * per-line read-flag buffer is kept for scripts named StringTable 1739....
 */
public class ScriptParser {

    /**
     * One byte per script line, 1 meaning nextLine has moved past that line; it holds at least the
     * line count and is written back to a save file when another flagged script is entered.
     */
    public byte[] m_pSGCheckFlag = null;
    /**
     * Number of flag bytes saveReadCheckData writes; it is at least the line count, and larger
     * when the save file held more bytes.
     */
    public int m_nCheckFlagBufLen = 0;
    public GameEngine m_pEngine = null;
    /**
     * Trimmed text of the current command line, or null once nextLine runs past the last line.
     */
    public String m_strCurrentCommand = null ;
    public String m_strCurrentScriptName = null;
    /**
     * Index into m_arrCommands of the current command; it sits one below the target just before
     * nextLine is called.
     */
    public int m_nCurrentLine = 0;
    /**
     * Name of the script that owns the bytes in m_pSGCheckFlag; it stays unchanged while a script
     * outside the flagged set runs.
     */
    public String m_SGName = null;
    public Vector<String> m_arrCommands = null;
    /**
     * Return points as "name:line" strings; push and pop keep it as deep as scriptContentStack,
     * except after loadParserState.
     */
    public Stack<Object> scriptRunStack = null;
    public Stack<Object> scriptContentStack = null;
    
    public ScriptParser(GameEngine pEngine) {
    	this.m_pEngine = pEngine;
    	this.m_arrCommands = new Vector<String>();
    	this.scriptRunStack = new Stack<Object>();
    	this.scriptContentStack = new Stack<Object>();
    	m_pSGCheckFlag = null;
    	m_nCheckFlagBufLen = 0;
    }
    
    /**
     * Returns true when the resource text for the name exists; loadScript checks this before
     * reading the file.
     */
    boolean fileChk(String scriptName) {
    	if(GlobalMacro.checkResourceText(AppHolder.activity,scriptName)==false) {
            return false;
        }
    	return true;
    }

	public HashMap<String, Object> pop() {
    	if(this.scriptRunStack == null || this.scriptRunStack.isEmpty()) return null;
    	String obj = this.scriptRunStack.pop().toString();
    	Vector<String> vec = null;
    	try {
			// A null vector here makes loadScript read the resource again whenever the name
			// differs from the current script.
			vec = (Vector<String>)this.scriptContentStack.pop();
		} catch (Exception e) {
			// the content stack is reset on state load and may be shorter than the run stack
		}
    	if(obj != null) {
    		String[] objs =obj.split(":");
    		String scriptName = objs[0];
    		Integer i = Integer.parseInt(objs[1]);
    		HashMap<String, Object> ret = new HashMap<String, Object>();
    		ret.put(StringTable.getString(1882), scriptName);
    		ret.put(StringTable.getString(1883), i);
    		ret.put(StringTable.getString(1884), vec);
    		return ret;
    	}
    	return null;
    }
    
    /**
     * Returns null for null input, or when the first whitespace-separated token does not start
     * with '#'. An empty line, or one with leading whitespace, yields an empty vector. Example:
     * "#bg a" + separator 152 + " b" gives ["#bg", "a", " b"], because the arguments are split on
     * that separator but not trimmed.
     */
    public Vector<String> parseCommand(String line) {
        if(line==null) return null;
        Vector<String> output = new Vector<String>();
        String trimedLine = new String( line);
        String[] linefeeds = trimedLine.split("\\s+");
        String firstParam = new String();
        if(linefeeds.length>0) {
        	firstParam = linefeeds[0];
        	if(firstParam.length()>0) {
	        	if(firstParam.charAt(0)!='#') {
	        		return null;
	        	}
	        	output.add(firstParam);
	        	// A leading blank would have made the first token empty, so the token starts at
	        	// index 0, and cutting its length off the raw line leaves only the arguments.
	        	String modifiedLine = line.substring(firstParam.length()).trim();
	        	if(modifiedLine.length()>0) {
		        	// The table string is used as a regular expression, and String.split drops
		        	// trailing empty pieces, so a line ending in the separator adds no empty
		        	// argument.
		        	String[] commaSeperatedSplit = modifiedLine.split(StringTable.getString(152));
		        	if(commaSeperatedSplit.length>0) {
		        		for(int i=0;i<commaSeperatedSplit.length;++i) {
		        			output.add(commaSeperatedSplit[i]);
		        		}
		        	}
	        	}
        	}
        }

        return output;

    }

    /**
     * Saves the current name, line and line vector as a return point. The content entry goes first
     * so that both stacks grow together. Passing the saved line back to loadScript lands on that
     * same command line again.
     */
    public void push() {
    	String obj = String.format("%s:%d", m_strCurrentScriptName,m_nCurrentLine);
    	this.scriptContentStack.push(m_arrCommands);
    	this.scriptRunStack.push(obj);
    }
    
    /**
     * Moves to a label and returns true, or returns false with the position unchanged. Labels
     * starting with '@' are relative: the index of one table string within the label gives how
     * many "#label @@" lines to step forward, otherwise the index of another gives how many to
     * step back. All other labels are matched by name.
     */
    public boolean gotoLabel(String aLabel) {
    	int idx = -1;
    	if(aLabel.startsWith("@") ) {
            // The index doubles as a count: found at index 2 means the second "#label @@" line
            // ahead, while found at 0 means no search runs and the method returns false.
            int start = aLabel.indexOf(StringTable.getString(2102));
            {
	            if(start!=-1) {
	            	int i=0;
	            	String line = null;
	            	String firstToken = null;
	            	// The search starts on the current line, so a current "#label @@" line counts
	            	// as the first match.
	            	idx = m_nCurrentLine;
	                for(i=0 ; i < start ; i++) {
	                	int n = m_arrCommands.size();
	                    // find the next #label @@ line
	                	for(;idx<n;++idx) {
	                		line = m_arrCommands.get(idx);
	                		firstToken = null;
	                    	if(line.startsWith("#label "))
	                		{
	                			// A line starting with "#label " that is too short to hold
	                			// two more characters is not a match.
	                			firstToken = line.length() >= 9 ? line.substring(7,9) : "";
	                			if(firstToken.equals("@@"))
	                				break;
	                			else
	                				firstToken = null;
	                		}
	                	}
	                    if(firstToken==null) {
	                        return false;
	                    }
	                    // continue after the found label
	                    ++idx;
	                }
	                if(firstToken==null) {
	                    return false;
	                }
                    idx--;
	            }
	            else 
	            {
	            	int i=0;
	            	String line = null;
	            	String firstToken = null;
	            	idx = m_nCurrentLine;
	            	// If this string is missing as well, start is -1, no search runs and the
	            	// method returns false.
	            	start = aLabel.indexOf(StringTable.getString(2103));
	            	// The first round starts one line above the current one, so the current line
	            	// never matches itself; each later round continues above the previous find.
	            	for(i=0;i<start;i++)
	            		{
	                    // find the previous #label @@ line
	                        if(i==0) idx--;
	                        
	                    	for(;idx>=0;--idx)
	                    	{
	                    		line = m_arrCommands.get(idx);
	                    		firstToken = null;
		                    	if(line.startsWith("#label "))
		                		{
		                			firstToken = line.length() >= 9 ? line.substring(7,9) : "";
		                			if(firstToken.equals("@@"))
		                				break;
		                			else
		                				firstToken = null;
		                		}	
	                    	}
	                        if(firstToken==null) {
	                            return false;
	                        }
                        idx--;
	                }
	            	if(firstToken==null) {
	            		return false;
	            	}
	            	// Undoes the extra step taken after the last find, so idx points at that
	            	// label.
	            	idx++;
	            }
            }
    	}
    	else {
    		// Names are compared case-insensitively by upper-casing both sides; the label argument
    		// itself is not trimmed.
    		String toUpperLabel = aLabel.toUpperCase();
    		// The two engine-held macro scripts look up a prebuilt table keyed "script:LABEL"
    		// instead of scanning their lines.
    		if(m_strCurrentScriptName.equals(StringTable.getString(2104)) || m_strCurrentScriptName.equals(StringTable.getString(2105)))
    		{
    			String key = String.format("%s:%s", m_strCurrentScriptName,toUpperLabel);
    			Object obj = m_pEngine.macrosysLabelTable.get(key);
    			int lineNum = GlobalMacro.ObjectToInt(obj);
    			idx = lineNum;
    		}
    		else {
        		int n = m_arrCommands.size();
        		int i;
        		for(i=0; i<n; ++i) {
        			// Lines are trimmed before the test, so indented "#label" lines match; when a
        			// name repeats, the first matching line wins.
        			String lineTemp = m_arrCommands.get(i).trim();
        			
        	        if(lineTemp.startsWith("#label ")) {
        	            String substr = lineTemp.substring(7);
        	            substr = substr.toUpperCase();
        	            if(substr.equals(toUpperLabel)) {
        	            	idx=i;
        	            	break;
        	            }
        	        }
        		}
        		if(idx==-1) {
	                return false;
                }
    		}
    	}
    	// Setting the index one below the target lets nextLine mark that line read and step onto
    	// the target; a "#label" line starts with '#', so it stops there.
    	m_nCurrentLine = idx; 
        m_nCurrentLine--;
        nextLine();
        return true;
    }
    
    /**
     * Scripts outside the 1739-prefixed set always count as read. Flagged scripts count as unread
     * when no flag buffer is loaded.
     */
    public boolean isHadReaded() {
        int flagLength = m_pSGCheckFlag == null ? 0 : m_pSGCheckFlag.length;
        Log.i(StringTable.getString(2106), String.format("size=%d m_nCurrentline=%d",flagLength,m_nCurrentLine));
        if (!m_strCurrentScriptName.startsWith(StringTable.getString(1739)))
        {
            return true;
        }
        else
        {
            if (m_pSGCheckFlag!=null && m_pSGCheckFlag[m_nCurrentLine] == 1)
            {
                // hadReaded
                return true;
            }
            else
            {
                // not read yet
                return false;
            }
        }
    }
    
    /**
     * Writes the flag buffer of m_SGName to its save file. The path pattern carries a %s that
     * String.format fills with the script name. An IOException is only printed.
     */
    public void saveReadCheckData() {
        String zoneName = GlobalMacro.getLangFolderName();
        String savePathLang = PathConfig.basePath + "Save/%s" + zoneName + StringTable.getString(2107);
        if(m_pSGCheckFlag!=null) {
        	String savePath = String.format( savePathLang, m_SGName );
        	
        	try (FileOutputStream outStream = new FileOutputStream(savePath)) {
				outStream.write(m_pSGCheckFlag,0,m_nCheckFlagBufLen);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Selects the line vector for a script and moves to lineNumberBegin. A null name clears the
     * parser state and returns false; a missing resource returns false and leaves the state as it
     * was.
     */
    public boolean loadScript(String scriptName, int lineNumberBegin, Vector<String> scriptLines) {
    	if(scriptName==null) {
    		this.m_arrCommands = null;
    		this.m_strCurrentScriptName = null;
    		this.m_strCurrentCommand = null;
    		this.m_nCurrentLine = 0;
    		return false;
    	}
        // When the script is the same as now, the loaded lines and read flags are kept and only
        // the position moves.
        if(GlobalMacro.CompareString(this.m_strCurrentScriptName, scriptName)) {
        	
        }
        else {
        	
        	if(scriptName.equals(StringTable.getString(2105))) 
			{
				this.m_arrCommands = m_pEngine.macrosys2Script;
			}
        	else if(scriptName.equals(StringTable.getString(2104))) 
			{
				this.m_arrCommands = m_pEngine.macrosysScript;
			}
			else
			{
				// A supplied vector, such as one popped from the content stack, skips the resource
				// read.
				if ( null == scriptLines)
				{    
                if(fileChk(scriptName)==false) {
					return false;
				}
				
                this.m_arrCommands = GlobalMacro.getResourceText(AppHolder.activity,scriptName+StringTable.getString(2078),"UTF-8");
				}
                else
                {
                    this.m_arrCommands = scriptLines; 
                }
				// Flags are swapped only when entering a 1739-prefixed script that does not
				// compare equal to m_SGName, so leaving for a plain script and coming back keeps
				// the same buffer.
				if(!GlobalMacro.CompareString( m_SGName, scriptName ) && scriptName.startsWith(StringTable.getString(1739)))
		        {
					// save script check flag to file and read script check flag from file
		            saveReadCheckData();
		            
		            if(m_pSGCheckFlag!=null) {
		            	m_pSGCheckFlag = null;
						m_nCheckFlagBufLen = 0;
		                m_SGName = null;
		            }
		            
		            	String zoneName = GlobalMacro.getLangFolderName();
		                String saveRead = PathConfig.basePath + "Save/%s" + zoneName + StringTable.getString(2107);
		                String savePath = String.format( saveRead, scriptName);
		                
		                File file = new File(savePath);
		                
		                if(file.exists() && file.length()!=0) {
		                    m_nCheckFlagBufLen = (int)file.length();
		                    if ( m_nCheckFlagBufLen < m_arrCommands.size() )
		                        m_nCheckFlagBufLen = m_arrCommands.size();
		                    
		                    m_pSGCheckFlag = new byte[m_nCheckFlagBufLen];
		                    
		                    try (FileInputStream inputStream = new FileInputStream(savePath))
		                    {
		                    inputStream.read(m_pSGCheckFlag, 0,m_nCheckFlagBufLen);
		                    }
		                    catch (IOException e)
		                    {
			                    e.printStackTrace();
		                	}
		                }
		                else {
		                    m_nCheckFlagBufLen = m_arrCommands.size();
		                    m_pSGCheckFlag = new byte[m_nCheckFlagBufLen];
		                    int nCheckLen = m_nCheckFlagBufLen;
		                    GlobalMacro.memset(m_pSGCheckFlag,0,nCheckLen);
		                }
		            m_SGName = scriptName;
		            
		            // m_strCurrentScriptName still names the script being left at this point,
		            // because it is updated only after this block.
		            if ( null != m_strCurrentScriptName && m_strCurrentScriptName.equals(StringTable.getString(1751)) )
		                m_pEngine.saveGamePhase( 49 , true);    
		        }
			
			}
        }
        
		// One below the start, so nextLine lands on lineNumberBegin when that line is a command
		// and marks the line before it read. With 0, the index is -1 and no flag is set.
		m_nCurrentLine = lineNumberBegin - 1;
		this.m_strCurrentScriptName = scriptName;
		nextLine();
		return true;
    }

	/**
	 * Enters a script at a label; the 1846 table name means staying in the current script. When
	 * the label is missing, it returns to the most recent push point and still reports false.
	 */
	public boolean loadScript(String scriptName, String label,
			Vector<String> scriptLines)
	{
		if ( !scriptName.equals(StringTable.getString(1846) ) )
		{
			loadScript( scriptName, 0, scriptLines);
		}
		if (!gotoLabel(label)) // label can't be found in present scripts.
		{
			// return to the script saved on the run stack
			HashMap<String, Object> dict = pop();
			if (dict == null) return false;

				String strLastScriptName = (String)dict.get(StringTable.getString(1882));
			    Object lineNumber = dict.get(StringTable.getString(1883));
			    Vector<String> tmp = (Vector<String>)dict.get(StringTable.getString(1884));

				loadScript( strLastScriptName,GlobalMacro.ObjectToInt(lineNumber), tmp); // pop
																		// script
																		// stack
																		// one
																		// time
			return false;
		}
		return true;
	}

	/**
	 * Marks the line being left, then advances. Past the end, m_strCurrentCommand becomes null and
	 * m_nCurrentLine is left at or beyond the line count.
	 */
	public void nextLine() {
		if(m_pSGCheckFlag!=null && m_strCurrentScriptName.startsWith(StringTable.getString(1739))) {
			if(m_nCurrentLine>=0) {
				m_pSGCheckFlag[m_nCurrentLine] = 1;
			}
		}
		m_nCurrentLine+=1;
        if(m_nCurrentLine>=m_arrCommands.size()) { 
            m_strCurrentCommand = null;
            return;
        }
        do {
        	String line = m_arrCommands.get(m_nCurrentLine);
            m_strCurrentCommand=line.trim();
            if(m_strCurrentCommand.startsWith("#")) return; 
            else m_nCurrentLine++;
        } while( m_nCurrentLine<m_arrCommands.size() );
        m_strCurrentCommand = null;
	}
    
	/**
	 * The run stack is handed over by reference, so later push and pop calls also change the
	 * stored stack; the content stack is not stored.
	 */
	public void setParserState(){
    	m_pEngine.m_database.currentScriptLine = m_nCurrentLine;
    	m_pEngine.m_database.currentScriptName = m_strCurrentScriptName;
    	m_pEngine.m_database.scriptRunStack    = scriptRunStack;
    }
    
    public void loadParserState(){
    	int lineNumber = m_pEngine.m_database.currentScriptLine;
    	String scriptName = m_pEngine.m_database.currentScriptName;
    	
    	// Emptied because line vectors are not saved; pop then yields null vectors, and loadScript
    	// rereads those scripts from resources.
    	scriptContentStack = new Stack<Object>();
    	// 重新把m_arrCommands 装载
    	loadScript( scriptName, lineNumber, null);
    	
    	// Assigned after loadScript, which does not touch the run stack, so the saved return
    	// points are kept as they were.
    	scriptRunStack      = m_pEngine.m_database.scriptRunStack;
    }
}
