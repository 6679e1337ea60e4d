/*
 * Builds the achievement list screen. initWithEngine stores the engine, loads the background and
 * calls initLayout, which asks cellForRowAtIndexPath for one 80-high row per achievement record
 * and stacks the rows in a scroll layer. Each row reads the engine database by row index. When the
 * unlocked flag is set it shows the stored title, wrapped text and date, and otherwise it shows
 * placeholders. The buttons and the back key pass fixed tags to the engine's eventProcess.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Vector;

import geometry.Color2;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class AchievementView extends UIViewDraw {
	public static final int BTN_CLOSE = 100;
	public static final int GC_BTN_X = 920;
	public static final int GC_BTN_Y = 10;
	public static final int GC_BTN_W = 55;
	public static final int GC_BTN_H = 55;

	public ScrollLayer achieveListView;
	GameEngine m_pEngine;
	private CachedImage bgImage;

	public void btnClick(Object sender) {
		m_pEngine.eventProcess(((Button2) sender).getTag());
	}

	/**
	 * Returns a 724x80 row for record nRow, and the caller positions it. The unlocked key read
	 * here is the same one initLayout counts, so the rows and the percentage agree.
	 */
	public KDView cellForRowAtIndexPath(int nRow) {
		KDView cell = new KDView();

		boolean success = GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getAchievementData(nRow, StringTable.get(1737)));

		KDView bgLayer = new KDView();
		bgLayer.setFrame(0, 0, 724, 80);
		// Even and odd rows get different dark blues so neighbouring rows can be told apart.
		// Opacity 125 lets the background show through.
		if (nRow % 2 == 0) {
			bgLayer.setColor(new Color2(18, 33, 58));

		} else {
			bgLayer.setColor(new Color2(23, 43, 73));
		}
		bgLayer.setOpacity(125);
		cell.addSubview(bgLayer);

		Label data_title;
		Label data_msg;
		Label data_completetime;

		AnimatedImageView iconImage;

		String tmp_msg = "";
		String secretFlagKey = StringTable.get(2122);
		String achievedDateKey = StringTable.get(2120);
		String headingKey = StringTable.get(881);
		String bodyTextKey = StringTable.get(2119);

		if (success) {
			// ● 実績取得済の場合
			// 画像設定
			iconImage = new AnimatedImageView();
			iconImage.initWithImage(CachedImage.fromName(String.format("iconAchive_%d", nRow + 1)));
			// Scales the icon so its width comes to 64 whatever the size of the source image.
			iconImage.setScale(64 / iconImage.getFrame().size.width);
			iconImage.setPosition(20, 15);
			cell.addSubview(iconImage);

			data_title = new Label();
			data_title.setFrame(Rect2.make(90, 8, 375, 30));
			data_title.setFont("Helvetica-Bold", 20);
			data_title.setTextColor(Color2.WHITE);
			data_title.setAlignment(TextAlignment.LEFT);
			data_title.text = GlobalMacro.toStringAny(
					m_pEngine.m_database.getAchievementData(nRow, headingKey));
			cell.addSubview(data_title);

			// メッセージ
			data_msg = new Label();
			data_msg.setFrame(Rect2.make(90, 38, 542, 60));
			data_msg.setFont("Helvetica-Bold", 15);
			data_msg.enableMultiline();
			data_msg.setAlignment(TextAlignment.LEFT);
			data_msg.setTextColor(Color2.WHITE);

			// 改行認識
			Vector<String> strBuff = wrapText(GlobalMacro.toStringAny(
					m_pEngine.m_database.getAchievementData(nRow, bodyTextKey)),
					530,
					"Helvetica-Bold", 15);
			// Puts a newline only between the wrapped lines, so ["a","b","c"] becomes "a\nb\nc"
			// with no trailing break. An empty list leaves the text empty.
			tmp_msg = "";
			for (int i = 0; i < strBuff.size(); i++) {
				tmp_msg = String.format("%s%s%s", tmp_msg, i == 0 ? "" : "\n", strBuff.get(i));
			}
			data_msg.text = tmp_msg;

			cell.addSubview(data_msg);

			data_completetime = new Label();
			data_completetime.setFrame(Rect2.make(632, 30, 78, 20));
			data_completetime.setFont("Helvetica-Bold", 20);
			data_completetime.setTextColor(Color2.WHITE);
			data_completetime.text = GlobalMacro.toStringAny(
					m_pEngine.m_database.getAchievementData(nRow, achievedDateKey));
			cell.addSubview(data_completetime);
		} else {
			// ● 実績未取得の場合

			// 画像設定
			iconImage = new AnimatedImageView();
			iconImage.initWithImage(CachedImage.fromName(String.format(StringTable.get(2121), nRow)));
			iconImage.setScale(64 / iconImage.getFrame().size.width);
			iconImage.setPosition(20, 15);
			cell.addSubview(iconImage);

			data_title = new Label();
			data_title.setFrame(Rect2.make(90, 8, 375, 30));
			data_title.setFont("Helvetica-Bold", 20);
			data_title.setAlignment(TextAlignment.LEFT);
			data_title.setTextColor(Color2.WHITE);
			// Locked rows hide the real title behind a fixed placeholder.
			data_title.text = "????????";
			cell.addSubview(data_title);

			// メッセージ
			data_msg = new Label();
			data_msg.setAlignment(TextAlignment.LEFT);
			data_msg.setFrame(Rect2.make(90, 38, 542, 60));
			data_msg.setFont("Helvetica-Bold", 15);
			data_msg.enableMultiline();
			data_msg.setTextColor(Color2.WHITE);

			// A value of 1 under the secret key replaces the body with a fixed per-language
			// notice. Any other value shows the normal wrapped text even while the achievement is
			// locked.
			if (GlobalMacro.ObjectToInt(m_pEngine.m_database.getAchievementData(nRow, secretFlagKey)) == 1) {
				// ● 秘密の実績の場合
				switch (GlobalMacro.getLangIndex()) {
				case 0:
					tmp_msg = "\u79d8\u5bc6\u306e\u5b9f\u7e3e\u3067\u3059\u3002\u89e3\u9664\u3059\u308b\u3068\u5185\u5bb9\u304c\u308f\u304b\u308a\u307e\u3059\u3002";
					break;
				case 1:
					tmp_msg = StringTable.get(2123);
					break;
				case 2:
					tmp_msg = "\ube44\ubc00\uc758 \uc5c5\uc801\uc785\ub2c8\ub2e4. \ud574\uc81c\ud558\uba74 \ub0b4\uc6a9\uc744 \ubcfc \uc218 \uc788\uc2b5\ub2c8\ub2e4.";
					break;
				default:
				}

				data_msg.text = tmp_msg;
			} else {
				// 改行認識
				Vector<String> strBuff = wrapText(GlobalMacro.toStringAny(
						m_pEngine.m_database.getAchievementData(nRow, bodyTextKey)),
						530, "Helvetica-Bold", 15);
				tmp_msg = "";
				for (int i = 0; i < strBuff.size(); i++) {
					tmp_msg = String.format("%s%s%s", tmp_msg, i == 0 ? "" : "\n", strBuff.get(i));
				}

				data_msg.text = tmp_msg;
			}
			cell.addSubview(data_msg);

			data_completetime = new Label();
			data_completetime.setFrame(Rect2.make(632, 30, 78, 20));
			data_completetime.setFont("Helvetica-Bold", 20);
			data_completetime.setTextColor(Color2.WHITE);
			// Locked rows show "--" in place of a completion date.
			data_completetime.text = "--";
			cell.addSubview(data_completetime);
		}

		return cell;
	}

	@Override
	public void cleanup() {
		super.cleanup();

		// Releases the background loaded in initWithEngine once nothing else uses it.
		CachedImage.releaseIfUnused(bgImage);
		GlobalMacro.releaseMemory("");
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bgImage.getBitmap(), 0.0f, 0.0f, paint_);
	}

	/**
	 * Must run after m_pEngine is set, because both the count and each cell read the engine
	 * database.
	 */
	void initLayout() {
		achieveListView = new ScrollLayer();
		achieveListView.setFrame(Rect2.make(37, 53, 724, 355));
		addSubview(achieveListView);

		Label completeLabel = new Label();
		completeLabel.setFrame(47, 407, 400, 30);

		completeLabel.setFont(m_pEngine.m_fnMesFont.m_strFontPath, (float) 18);

		completeLabel.setAlignment(TextAlignment.LEFT);
		completeLabel.setTextColor(Color2.GRAY);

		int pushCnt = 0;
		KDNode nibCell;
		String unlockedKey = StringTable.get(1737);

		// A single pass counts the unlocked records and also adds their rows. Row i sits at y = i
		// * 80, and the content height is DataCnt * 80, so 20 records give 1600.
		int DataCnt = m_pEngine.m_database.achievementData.size();
		for (int i = 0; i < DataCnt; i++) {
			// 実績カウント
			if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getAchievementData(i, unlockedKey))) {
				pushCnt++;
			}

			nibCell = cellForRowAtIndexPath(i);
			nibCell.setFrame(Rect2.make(0, i * 80, 724, 80));
			achieveListView.addScrollData(nibCell);
		}
		achieveListView.setScrollContentSize(Size.of(724, DataCnt * 80));

		String tmp_msg = "";

		switch (GlobalMacro.getLangIndex()) {
		case 0:
			tmp_msg = "\u5b9f\u7e3e\u56de\u53ce\u7387";
			break;
		case 1:
			tmp_msg = StringTable.get(2124);
			break;
		case 2:
			tmp_msg = "\uc5c5\uc801\ud68c\uc218\uc728";
			break;
		default:
		}
		// Integer percentage padded to three digits: 7 unlocked out of 20 gives 7 * 100 / 20 = 35,
		// shown as "035%".
		tmp_msg = String.format("%s\u3000%03d%%", tmp_msg, pushCnt * 100 / DataCnt);
		completeLabel.text = tmp_msg;
		addSubview(completeLabel);

		Button2 btnBack = new Button2();
		btnBack.setImage(CachedImage.fromName(StringTable.get(2125)), ButtonState.NORMAL);
		btnBack.setImage(CachedImage.fromName(StringTable.get(2126)), ButtonState.SELECTED);
		btnBack.setFrame(642, 440, 158, 33);
		// Both buttons register this view with the same handler name from StringTable. They differ
		// only by tag, which btnClick forwards to the engine.
		btnBack.addTarget(this, StringTable.get(2127));
		// Tag 0x3103 is the same event the hardware back key sends in kdKeyDown.
		btnBack.setTag((int) 0x3103);
		addSubview(btnBack);

		Button2 closeBtn = new Button2();
		closeBtn.setFrame(Rect2.make(GC_BTN_X, GC_BTN_Y, GC_BTN_W, GC_BTN_H));
		closeBtn.setImage(CachedImage.fromName(StringTable.get(2128)), ButtonState.NORMAL);
		closeBtn.addTarget(this, StringTable.get(2127));
		closeBtn.setTag(0x3102);
		addSubview(closeBtn);
	}

	/**
	 * Sets the engine first, then the 800x480 frame, the tag and the background. The layout is
	 * built last because it depends on all of them.
	 */
	public void initWithEngine(GameEngine _engine) {
		m_pEngine = _engine;

		setFrame((float) (int) 0.0f, (float) (int) 0.0f, (int) 800.0f, (int) 480.0f);
		setTag(0x3100);
		bgImage = CachedImage.fromName("bgAchive");
		initLayout();
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		// Back is mapped to event 0x3103, the back button's tag, and the method returns false in
		// every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_pEngine.eventProcess(0x3103);
		}
		return false;
	}
}
