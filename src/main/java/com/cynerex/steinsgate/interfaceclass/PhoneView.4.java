package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import AppContext.AppHolder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate,
		PhoneMailView.PhoneMailViewDelegate {
	public GameEngine m_pEngine;

	public int mode;

	public Vector<Object> sendMailBox;
	public Vector<Object> receiveMailBox;
	public Vector<Object> wallpaperTable;

	/**
	 * Renders the phone screen for the current mode into a fixed 200x250 bitmap. Modes without a
	 * case get only the status bar and the unread indicator. Language index 0 and 2 use inline
	 * text and 1 uses the string table. paint_ is shared, so each case sets its own size and color
	 * before drawing text.
	 */
	public CachedImage getBackgroundImage() {
		// Every coordinate below assumes this 200x250 canvas, and the final copy uses the same
		// size. Changing one without the others crops or misplaces the output.
		Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		String string = "";
		int langIndex = GlobalMacro.getLangIndex();
		switch (mode) {
		case 4:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "送信メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2301);
			} else if (2 == langIndex) {
				string = "보낸 메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 5:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "受信メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2300);
			} else if (2 == langIndex) {
				string = "받은 메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 6:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2298)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "アドレス帳";
			} else if (1 == langIndex) {
				string = StringTable.text(2299);
			} else if (2 == langIndex) {
				string = "주소록";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 10: {
			// Engine variable 3311 selects the address entry whose name and number are shown while
			// calling.
			int person = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
			Hashtable<String, Object> addr = m_pEngine.m_database.getAddress(person);

			paint_.setColor(Color.WHITE);
			paint_.setTextSize(21);
			if (langIndex == 0) {
				string = "呼出中";
			} else if (1 == langIndex) {
				string = StringTable.text(2306);
			} else if (2 == langIndex) {
				string = "호출 중";
			}
			canvas.drawText(string, 68f, 120f, paint_);
			paint_.setTextSize(20);
			canvas.drawText(getAddressName(addr), 40, 180, paint_);
			paint_.setTextSize(24);
			canvas.drawText(getAddressPhoneNumber(addr), 30, 210, paint_);
			break;
		}
		case 11:
		case 23:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(30);
			canvas.drawText(StringTable.text(2313), 30, 120, paint_);
			break;
		case 12:
			paint_.setColor(Color.BLACK);
			// Only the color is set here. Nothing is drawn, so the canvas stays empty under the
			// status bar.
			break;
		case 13:
			// The content image goes first and the header image at y 20 goes over it. Reversing
			// the order would hide the header.
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2307)).getBitmap(), 0, 20, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "セッティング";
			} else if (1 == langIndex) {
				string = StringTable.text(2284);
			} else if (2 == langIndex) {
				string = "설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 14:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "壁紙変更";
			} else if (1 == langIndex) {
				string = StringTable.text(2267);
			} else if (2 == langIndex) {
				string = "벽지 변경";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 15:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "音声着信音設定";
			} else if (1 == langIndex) {
				string = StringTable.text(2268);
			} else if (2 == langIndex) {
				string = "음성 착신음 설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 16:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール着信音設定";
			} else if (1 == langIndex) {
				string = StringTable.text(2269);
			} else if (2 == langIndex) {
				string = "메일 착신음 설정";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 17:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			canvas.drawText("音声着信バイブ設定", Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 18:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			canvas.drawText("メール着信バイブ設定", Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 116:
			paint_.setColor(Color.GRAY);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2308)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			paint_.setColor(Color.WHITE);
			if (langIndex == 0) {
				string = "ネットワーク";
			} else if (1 == langIndex) {
				string = StringTable.text(2309);
			} else if (2 == langIndex) {
				string = "네트워크";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 115: {
			// No color is set before this text, so it uses whatever color paint_ last held.
			paint_.setTextSize(23);
			canvas.drawText(StringTable.text(2310), 34, 110, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2311)).getBitmap(), 40, 200, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);

			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "添付ファイル";
			} else if (1 == langIndex) {
				string = StringTable.text(2312);
			} else if (2 == langIndex) {
				string = "첨부파일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		}
		case 105: {
			int index = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0));
			// The wallpaper index comes from engine variable 3344 and indexes wallpaperTable
			// directly, so a value outside the table throws here. This block has no break, so the
			// header and "preview" title below are drawn on top of the wallpaper.
			canvas.drawBitmap(CachedImage.fromName(
					GlobalMacro.toStringAny(((HashMap) wallpaperTable.get(index)).get(StringTable.text(1663))))
					.getBitmap(), 0, 20, paint_);
		}
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "プレビュー";
			} else if (1 == langIndex) {
				string = StringTable.text(2286);
			} else if (2 == langIndex) {
				string = "미리보기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 107:
		case 109:
			paint_.setTextSize(23);
			paint_.setColor(Color.WHITE);
			canvas.drawText(StringTable.text(2310), 34, 110, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2311)).getBitmap(), 40, 200, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2296)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "試聴";
			} else if (1 == langIndex) {
				string = StringTable.text(2285);
			} else if (2 == langIndex) {
				string = "미리듣기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 2:
		case 3:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			// Modes 2 and 3 share the layout and differ only in the title and which box is
			// checked.
			if (mode == 2) {
				if (langIndex == 0) {
					string = "送信メールＢＯＸ";
				} else if (1 == langIndex) {
					string = StringTable.text(2249);
				} else if (2 == langIndex) {
					string = "보낸 메일함";
				}
			} else {
				if (langIndex == 0) {
					string = "受信メールＢＯＸ";
				} else if (1 == langIndex) {
					string = StringTable.text(2248);
				} else if (2 == langIndex) {
					string = "받은 메일함";
				}
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			// Mode 3 checks the receive box and mode 2 the send box. Only an empty box gets the
			// placeholder image and "no mail" text.
			if ((mode == 3 ? receiveMailBox : sendMailBox).size() <= 0) {
				canvas.drawBitmap(
						CachedImage
								.fromName(
										GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0 ? String
												.format("phone_submenu%d", androidx.profileinstaller.f_2.b(m_pEngine,
														3356, 0, 0, 10)) : StringTable.text(2243)).getBitmap(),
						20, 85, paint_);
				// Variable 3356 picks the themed image variants. Only values 1 and 4 use white
				// text on the placeholder; every other value, including 0, uses black.
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				} else {
					paint_.setColor(Color.BLACK);
				}
				paint_.setTextSize(16);
				if (langIndex == 0) {
					string = "メールがありません";
				} else if (1 == langIndex) {
					string = StringTable.text(2302);
				} else if (2 == langIndex) {
					string = "메일이 없습니다.";
				}
				canvas.drawText(string, Layout.PHONE_RECT5.origin.x, Layout.PHONE_RECT5.origin.y + 20, paint_);
			}

			break;
		case 25:
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(21);
			// Only language index 1 moves the text start to x 53; the other languages use x 68.
			float textX = 68f;
			if (langIndex == 0) {
				string = "受信中";
			} else if (1 == langIndex) {
				string = StringTable.text(2314);
				textX = 53f;
			} else if (2 == langIndex) {
				string = "수신 중";
			}
			canvas.drawText(string, textX, 120f, paint_);
			break;
		case 20:
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2315)).getBitmap(), 0, 41, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2316)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メニュー";
			} else if (1 == langIndex) {
				string = StringTable.text(2317);
			} else if (2 == langIndex) {
				string = "메뉴";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 99:
			// Mode 99 returns null instead of an image and skips the status bar and unread
			// indicator, so callers must handle a null result.
			return null;
		case 0:
			// Engine string variable 993 names the full-screen background for mode 0, drawn at the
			// origin rather than under the header.
			String tTEXT = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(993, 0, 0));
			canvas.drawBitmap(CachedImage.fromName(tTEXT).getBitmap(), 0, 0, paint_);

			// Flag 2604 shows the new-mail notice over the message background at y 85.
			if (m_pEngine.FLAG(2604)) {
				String mailBG;
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
					mailBG = String.format("message%d", androidx.profileinstaller.f_2.b(m_pEngine, 3356, 0, 0, 10));
				} else {
					mailBG = StringTable.text(1094);
				}
				canvas.drawBitmap(CachedImage.fromName(mailBG).getBitmap(), 0, 85, paint_);
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				}
				paint_.setColor(Color.RED);
				paint_.setTextSize(15);
				if (langIndex == 0) {
					string = "新着メールを受信しました";
				} else if (1 == langIndex) {
					string = StringTable.text(2305);
				} else if (2 == langIndex) {
					string = "새 메일을 받았습니다.";
				}
				canvas.drawText(string, 13, 150, paint_);
			}
			// Flag 2605 redraws the mode-0 background first, so it covers anything the 2604 branch
			// drew when both flags are set.
			if (m_pEngine.FLAG(2605)) {

				canvas.drawBitmap(CachedImage.fromName(tTEXT).getBitmap(), 0, 0, paint_);

				paint_.setColor(Color.RED);

				// The themed message background is drawn at (0, 0), while the default one is drawn
				// at (0, 85).
				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {

					String mailBG = String.format("message%d",
							androidx.profileinstaller.f_2.b(m_pEngine, 3356, 0, 0, 10));
					canvas.drawBitmap(CachedImage.fromName(mailBG).getBitmap(), 0f, 0f, paint_);
				} else
					canvas.drawBitmap(CachedImage.fromName(StringTable.text(1094)).getBitmap(), 0f, 85f, paint_);

				// The caller entry shown on the incoming-call screen also comes from variable
				// 3311.
				int person = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3311, 0, 0));
				Hashtable<String, Object> addr = m_pEngine.m_database.getAddress(person);

				paint_.setTextSize(21);
				if (langIndex == 0) {
					string = "着信中";
				} else if (1 == langIndex) {
					string = StringTable.text(2306);
				} else if (2 == langIndex) {
					string = "착신 중";
				}
				canvas.drawText(string, Layout.PHONE_RECT1.origin.x, Layout.PHONE_RECT1.origin.y, paint_);

				if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 1
						|| GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) == 4) {
					paint_.setColor(Color.WHITE);
				} else {
					paint_.setColor(Color.BLACK);
				}

				paint_.setTextSize(16);
				canvas.drawText(getAddressName(addr), Layout.PHONE_RECT2.origin.x, Layout.PHONE_RECT2.origin.y, paint_);
				paint_.setTextSize(14);
				canvas.drawText(getAddressPhoneNumber(addr), Layout.PHONE_RECT3.origin.x, Layout.PHONE_RECT3.origin.y,
						paint_);
			}
			break;
		case 22:
			paint_.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 200, 250, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール送信";
			} else if (1 == langIndex) {
				string = StringTable.text(2288);
			} else if (2 == langIndex) {
				string = "메일 보내기";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		case 1:
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2303)).getBitmap(), 0, 20, paint_);
			canvas.drawBitmap(CachedImage.fromName(StringTable.text(2297)).getBitmap(), 0, 20, paint_);
			paint_.setColor(Color.WHITE);
			paint_.setTextSize(16);
			if (langIndex == 0) {
				string = "メール";
			} else if (1 == langIndex) {
				string = StringTable.text(2304);
			} else if (2 == langIndex) {
				string = "메일";
			}
			canvas.drawText(string, Layout.PHONE_RECT4.origin.x, Layout.PHONE_RECT4.origin.y, paint_);
			break;
		default:
			break;
		}
		// The status bar is drawn after the switch so it always sits on top of the mode's content.
		// When 3356 is nonzero, a themed bar is drawn over the default one.
		canvas.drawBitmap(CachedImage.fromName(StringTable.text(2273)).getBitmap(), 0, 0, paint_);
		if (GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3356, 0, 0)) != 0) {
			canvas.drawBitmap(
					CachedImage.fromName(
							String.format("status_bar1%d", androidx.profileinstaller.f_2.b(m_pEngine, 3356, 0, 0, 10)))
							.getBitmap(),
					0, 0, paint_);
		}
		// unread-mail indicator: shown once any received mail lacks the read bit
		for (int i = 0; i < receiveMailBox.size(); i++) {
			int mailID = PhoneMailView.MailData.getMailID((Hashtable<String, Object>) receiveMailBox.get(i));
			if (!GlobalMacro.intToBoolean(m_pEngine.m_database.mailFlag[mailID] & (1 << 2))) {
				canvas.drawBitmap(CachedImage.fromName(StringTable.text(2274)).getBitmap(), 145, 2, paint_);
				break;
			}
		}
		SteinsGateMain main = AppHolder.main;
		int x = (int) (0);
		int y = (int) (0);
		// The copy covers the whole canvas from (0, 0), so the returned image holds the full
		// 200x250 render.
		Bitmap b = Bitmap.createBitmap(bitmap, x, y, 200, 250);
		return CachedImage.fromBitmap(b);
	}

}
