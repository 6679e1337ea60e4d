package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;

import billing.PurchaseManager;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;
import config.PathConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine
{
	public Vector<Object> 		m_arrGamePhase;
	public int							m_nConTime;   
	public boolean						m_needAssignFlagValue;
	// Links to other modules
	public GameDatabase					m_database;
	public GameView						m_pDisplay;
	public ScriptParser				m_pScriptParser;
	public Object 					m_needAssignKey;// 脚本参数
	public int 						m_needAssignType;
	/**
	 * Snapshots the database, lets it roll back for saving, writes slot and system data, then
	 * restores the snapshot only if a rollback happened, so play resumes from the live state.
	 */
	public void saveGamePhase( int nSlot,boolean bScriptFlow )
	{	
		try
		{
		byte chReservePhoneStateFlag[] 	= new byte[646];
		boolean chReserveAddressBook[] 	= new boolean[13];
	
		// The snapshot must be taken before rollBackDataBase, which changes these fields.
		// Hashtable, Stack and ArrayList clones are shallow, so the containers are copied but
		// their elements are shared.
		Hashtable tmpSystemVariables 	= (Hashtable)m_database.systemVariables.clone();		
		Hashtable tmpSystemFlags 		= (Hashtable)m_database.systemFlags.clone();		
		Hashtable tmpScriptVariables 	= (Hashtable)m_database.scriptVariables.clone();		
		Hashtable tmpScriptFlags 		= (Hashtable)m_database.scriptFlags.clone();		
		Stack tmpScriptRunStack 		= (Stack)m_database.scriptRunStack.clone();		
		String tmpCurrentScriptName 	= new String(m_database.currentScriptName);		
		int tmpCurrentScriptLine 		= m_database.currentScriptLine;		
		ArrayList tmpCallActivedAddress = (ArrayList)m_database.callActivedAddress.clone();	
		ArrayList tmpSendActivedAddress = (ArrayList)m_database.sendActivedAddress.clone();
		boolean tmpRandomMailActive 	= m_database.randomMailActive;			
		int tmpRandomMailAccount 		= m_database.randomMailAccount; 		
		GlobalMacro.memcpy(chReserveAddressBook,
						   m_database.addressBook, 
						   0, 
						   13);
		GlobalMacro.memcpy(chReservePhoneStateFlag, 
						   m_database.mailFlag, 
						   0, 
						   646);
		m_pScriptParser.saveReadCheckData();

		//let database roll back for save game not in script
		boolean rollBackRet = m_database.rollBackDataBase();
		// merge gameData file
		if (nSlot == 49 && bScriptFlow)
		{
			String szLanguage = GlobalMacro.getLangFolderName();
			String szBasePath = PathConfig.basePath;
			String szPrefix = StringTable.get(1918);
			String szSuffix = StringTable.get(1674);
			String szFileName = String.format(szBasePath + szPrefix + nSlot + szLanguage + szSuffix);		
			File xFile = new  File(szFileName);
			if(xFile.exists())
			{
				String szOldFile =szPrefix+nSlot+szLanguage+szSuffix;
				String szNewFile = androidx.activity.b_2.a(szPrefix).append(nSlot+1).append(szLanguage).append(szSuffix).toString();
				GameDatabase.copyfile(szOldFile,szNewFile,PathConfig.basePath+"Save/");
			}
		}
		m_database.saveGameData(nSlot, bScriptFlow);
		m_database.saveSystemData();
		// Without a rollback, the live state was saved as it stands and the snapshot is dropped.
		if (rollBackRet)
		{
			//recover all the databse	
			m_database.systemVariables 			= tmpSystemVariables;	
			m_database.systemFlags 				= tmpSystemFlags;
			m_database.scriptVariables 			= tmpScriptVariables;
			m_database.scriptFlags 				= tmpScriptFlags;
			m_database.scriptRunStack 			= tmpScriptRunStack;
			m_database.currentScriptName 		= tmpCurrentScriptName;
			m_database.currentScriptLine 		= tmpCurrentScriptLine;
			m_database.callActivedAddress 		= tmpCallActivedAddress;
			m_database.sendActivedAddress 		= tmpSendActivedAddress;	
			m_database.randomMailActive 		= tmpRandomMailActive;
			m_database.randomMailAccount	 	= tmpRandomMailAccount;	
			GlobalMacro.memcpy(m_database.addressBook, chReserveAddressBook, 0, 13);
			GlobalMacro.memcpy(m_database.mailFlag, chReservePhoneStateFlag, 0, 
							   646);		
        }
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public void saveSystem( Vector<Object> param )
	{
		saveSystemData();
	}

	public void saveSystemData()
	{		
		// Options are written before the system data.
		saveGameOption();	
		m_database.saveSystemData();
	}

	public void scriptFlagChanged( Object key, boolean bNewValue) 
	{
		switch ( GlobalMacro.ObjectToInt(key) )
		{
		// commen ui control
		case 1205:
		{
			// hide comma		
			m_pDisplay.hideComma(!bNewValue);
		}
		break;
		case 2470:
		{
			m_pDisplay.run3DEffect(bNewValue,0);
		}
		break;	
		case 2472:
		{
			GameView pDisplay = m_pDisplay;
			if(bNewValue)
			{

				pDisplay.startSpecailEffect();

			}
			else
			{
				pDisplay.stopSpecailEffect();
			}
		}
		break;
		case 2600:
		{
			// open phone
			m_pDisplay.openPhone(bNewValue);
		}
		break;	// kd type
		case 2620:
		{
			// change comma type
			m_pDisplay.changCommaType(bNewValue);
		}
		break;			
		case 2604:
		{
			// stop vibrating
			if (bNewValue == false)
			{
				this.stopVibration();
			}
			m_pDisplay.redrawDateView();
		}
		break;
		case 2605:
		{
			m_pDisplay.redrawDateView();
			// stop vibrating
			if (bNewValue == false)
			{
				this.stopVibration();
			}
		}
		break;
		case 2617:
		{
			m_pDisplay.redrawDateView();
		}
		break;
		case 2616:
		{
			m_pDisplay.showDate(bNewValue);
		}
		break;
		case  2610:
		{
				this.m_pDisplay.changePhoneManualMode(bNewValue);
		}
		break;
		case  2612:
		{
			this.m_pDisplay.disablePhoneTrigger(bNewValue);
		}
		break; 
		case  2611:
			{
				if(bNewValue)
				{
					this.runScript();
					// The flag is a one-shot trigger: it is cleared right after the script runs.
					setOnlyFlag(2611, false);
				}
			}
		// Case 2611 falls through to here, and this branch only breaks.
		default:	
			break;
		// background operation
		case 2400:	
		case 2401:	
		case 2402:	
		case 2403:
		case 2404:	
		case 2405:
		case 2406:	
		case 2407:			
		{
			// Keys 2400..2407 map to slots 0..7, e.g. 2403 gives slot 3.
			int nSlot = GlobalMacro.ObjectToInt(key) - 2400;
			m_pDisplay.redrawBG(nSlot);
		}
		break;
		
		// character operation
		case 2410:	
		case 2411:	
		case 2412:	
		case 2413:	
		case 2414:	
		case 2415:	
		case 2416:	
		case 2417:	
		{
			int nSlot = GlobalMacro.ObjectToInt(key)-2410;
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		}	
	}
	public void scriptVariableWillChange( Object key, Object value )
	{

	}
	public void scriptVariableChanded( Object key, Object value )
	{	
		int nKey = GlobalMacro.ObjectToInt(key);	
		// While an assignment is pending (type -1) and the view collects changes, the key is
		// queued and no redraw happens here.
		if( m_needAssignType == -1 )
		{
			if(m_pDisplay.m_changedVarArray != null )
			{
				m_pDisplay.m_changedVarArray.add(key);
				return;	
			}
		}
				
		switch ( nKey )
		{

		case 430:
		{
			this.m_pDisplay.redrawDateView();
			break;
		}
		case 2305:
		{
			m_pDisplay.clearTextPanel();
			break;
		}	
		case 2354: 
		{
			m_pDisplay.drawFeatheringLayer();
		}
		break;
		// background operation
		case 2408: 
		case 2428: 
		case 2448: 
		case 2468: 
		case 2488: 
		case 2508: 
		case 2528: 
		case 2548: 
		{
			// Slot fields repeat every 20 keys, e.g. (2468 - 2408) / 20 = 3. The same stride
			// applies to the character, pose, face and mask groups below.
			int nSlot = (nKey - 2408) / 20;
			m_pDisplay.redrawBG(nSlot);
		}
		break;
		
		// character operation
		case 2610: 
		case 2630: 
		case 2650: 
		case 2670: 
		case 2690: 
		case 2710: 
		case 2730: 
		case 2750: 
		{
			int nSlot = (nKey - 2610) / 20;
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		
		case 2611: 
		case 2631: 
		case 2651: 
		case 2671: 
		case 2691: 
		case 2711: 
		case 2731: 
		case 2751: 
		{
			int nSlot = (nKey - 2611) / 20;
			m_pDisplay.loadPose(nSlot, GlobalMacro.ObjectToInt(value));
			m_pDisplay.redrawCHA(nSlot);
		}
		break;
		
		case 2612: 
		case 2632: 
		case 2652: 
		case 2672: 
		case 2692: 
		case 2712: 
		case 2732: 
		case 2752: 
		{
			int nSlot = (nKey - 2612) / 20;
			m_pDisplay.loadFace(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;

		case 2613: 
		case 2633: 
		case 2653: 
		case 2673: 
		case 2693: 
		case 2713: 
		case 2733: 
		case 2753: 
		{
			int nSlot = (nKey - 2613) / 20;
			m_pDisplay.loadFace(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;
		// mask operation
		case 2414: 
		case 2434: 
		case 2454: 
		case 2474: 
		case 2494: 
		case 2514: 
		case 2534: 
		case 2554: 
		{
			int nSlot = (nKey - 2414) / 20;
			m_pDisplay.loadMask(nSlot, GlobalMacro.ObjectToInt(value));
		}
		break;

		case 2331:
		case 2338:
		case 2345:
		{
			m_pDisplay.setMaskPri(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;
		case 2329:
		case 2336:
		case 2343:
		{
			m_pDisplay.setMaskColor(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;
		case 2330:
		case 2337:
		case 2344:
		{
			m_pDisplay.setMaskAlpha(nKey,GlobalMacro.ObjectToInt(value));
		}
		break;		
		case 2883:
		{
			m_pDisplay.setMoivePri(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 2884:
		{
			m_pDisplay.setMoiveAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case  3270:			
		case  3271:
			{
				m_pDisplay.drawCaptureLayer(false);
			}
			break;	
		case 3272:
		{
			m_pDisplay.setSpecailEffectPRI(GlobalMacro.ObjectToInt(value));
		}
		break;		
		case 3273:
		{
			m_pDisplay.setSpecailEffectAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 3274:
		{
			m_pDisplay.setSpecailEffectSize(GlobalMacro.ObjectToInt(value));
		}
		break;	
		case 3302:
		{
			m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(value),true);
		}
		break;
		case 3312:
		{
			// Reapplies the mode already stored in variable 3302 rather than the new value,
			// passing false instead of true.
			m_pDisplay.setPhoneMode(GlobalMacro.ObjectToInt(this.getValueForVariable(3302)),false);
		}
		break;
		case 3313:
		case 3318:
		{
			// 设置当前显示页面
			m_pDisplay.setMailDispLine(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3335:
		{
			m_pDisplay.setPhoneAttachPRI(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3336:
		{
			// 设置附件相关参数
			m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_TEXT, GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3334:
		case 3352:
		{
			m_pDisplay.setPhoneAttachAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3342:
		{
			m_pDisplay.setPhonePRI(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3351:
		{
			m_pDisplay.setPhoneMovieAlpha(GlobalMacro.ObjectToInt(value));
		}
		break;
		case 3353:
		case 3355: 			
		{
			// 设置相关参数
			m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_CG, GlobalMacro.ObjectToInt(value));
		}
		break;
	}
	}
	public void serverConnect(){
		// The connection timer is reset and the purchase-data request is set before connecting.
		m_nConTime =0;
		PurchaseManager purchaseManager = PurchaseManager.getInstance();
		purchaseManager.owner.m_bGetPurchaseData = true;
		purchaseManager.connect();
		}
	public boolean set5pbScoreToServer(int type){
			// Always reports success. type is ignored.
			return true;
		}
		public void setAchievement( Vector<Object> param )
		{
			// Script achievement ids are 1-based, submitAchievement takes 0-based ids, e.g. 5
			// becomes 4.
			submitAchievement(GlobalMacro.ObjectToInt(PARAM(param, 0))-1);
		}
		public void setDic( Vector<Object> param )
		{
			int nTipID = GlobalMacro.ObjectToInt(PARAM(param, 0));
			// The tip is checked before setTipsFlag marks it, so the warning appears only the
			// first time a tip is set.
			if (!GlobalMacro.ObjectToBoolean(m_database.getTipsData(nTipID, StringTable.get(1737))))
			{
				// show dic button warning
				m_pDisplay.displayNewTipsMark(GlobalMacro.toStringAny(m_database.getTipsData(nTipID, StringTable.get(881))));
			}
			m_database.setTipsFlag(nTipID);
		}
	
		public void setEVFlag( Vector<Object> param )
		{
			// get nEV id
			int nEVIndex = GlobalMacro.ObjectToInt(PARAM(param, 0));
			m_database.setEvFlag(nEVIndex);
			int nIndex;
			// update the rate of EV
			if( m_database.getEVReleasePercent() >= 100.0f )
			{
				nIndex = 22;
			}
			else if( m_database.getEVReleasePercent() >= 75.0f )
			{
				nIndex = 21;
			}
			else if( m_database.getEVReleasePercent() >= 50.0f )
			{
				nIndex = 20;
			}
			else if( m_database.getEVReleasePercent() >= 25.0f )
			{
				nIndex = 19;
			}
			else
			{
				return ;
			}
			
			submitAchievement(nIndex);
		}
		
		public int setFlag(Vector<Object> param)
		{
			Object objKey;
			String strKey = GlobalMacro.toStringAny(PARAM(param, 0));
			// Keys starting with "(" or "$" are expressions. Any other key is looked up as a macro
			// name.
			if (!strKey.startsWith("(") && !strKey.startsWith("$"))
				objKey = m_database.getMacroValue(strKey);
			else
				objKey = evaluate(strKey);
			// Unlike setFlagWithKey, this does not call scriptFlagChanged. It returns 1 only when
			// the database reports the set and KD processing is required, leaving the assignment
			// pending in the m_needAssign fields. Otherwise it returns 0.
			if (m_database.setFlag(objKey, true))
			{
				if (isRequireKDProcess(1, objKey))
				{
					m_needAssignType = 1;
					m_needAssignKey = objKey;
					m_needAssignFlagValue = true;
					return 1;
				}
			}
			return 0;
		}
		public void setFlag_MailRecive( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 1;
			m_database.setUnreadMail(this, nAccount);
		}
		public void setFlag_MailReply( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 8;
		}
		public void setFlag_MailReplySend( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 16;
		}
		public void setFlag_MailTrigger( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 2;
		}
		public void setFlag_MailView( Vector<Object> param )
		{
			// read account
			int nAccount = ParamEvaluator.evaluateIntParam(this, param, 0);
			// set value
			m_database.mailFlag[nAccount] |= 4;
			m_database.setUnreadMail(this, nAccount);
		}
		public void setFlag( int nID, boolean bValue)
		{
			setFlagWithKey(nID, bValue);
		}

	public void setFlagWithKey(Object key, boolean bValue) 
	{
		// Display side effects run only when the database setFlag returns true.
		if (m_database.setFlag(key, bValue) == true)
		{
			scriptFlagChanged(key, bValue);
		}
	}

	public void setGamePhase( int newGamePhase )
	{
		// A phase equal to the current one is not added again, so consecutive duplicates never
		// stack.
		if( getGamePhase( ) == newGamePhase )
		{
			return;			
		}
		
		m_arrGamePhase.add(new Integer(newGamePhase));
	}

	
}
