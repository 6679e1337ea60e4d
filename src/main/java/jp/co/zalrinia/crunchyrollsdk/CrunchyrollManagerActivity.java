/*
 * Drives the login and subscription flow that runs before the game. It either shows a splash
 * screen or starts billing, can restore a stored session, checks the account's subscriptions with
 * the server, and routes to a start screen, a plan-specific login fragment or the game activity.
 * Session data lives in the AuthSession singleton. It is filled from shared preferences, from the
 * web login's authorization code returned through onNewIntent, or from a token read from another
 * app's credentials provider, and handleSubscriptionResponse, navigateByPlan and goToMainGame read
 * it again. Network calls go through ApiRequests.sendRequest with a numeric request kind and a
 * callback object that receives this activity. Login, registration and privacy pages are
 * full-screen WebViews laid over the current content, and SegmentTracker gets an analytics event
 * at most steps.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.login.ActivityHolder;
import app.login.ApiRequests;
import app.login.AuthSession;
import app.login.IdentifyConsumer;
import app.login.LoginFragmentFan;
import app.login.LoginFragmentFanGotoApp;
import app.login.LoginFragmentFree;
import app.login.SplashFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cynerex.steinsgate.SteinsGateMain;

import java.util.HashMap;

import com.segment.analytics.kotlin.core.compat.Builders;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import util.PlanLevel;
import unnamed.StringTable;

public class CrunchyrollManagerActivity extends AppCompatActivity {
    public static final int defaultStatus = 0 ;
    /**
     * Static, so one value is shared by every instance in the process. onCreate overwrites it from
     * its intent, and restoreSession sets it to true before querying the credentials provider.
     */
    static private boolean credentialsLoaded = false;

    /**
     * Read from the intent extra. When true, onCreate starts billing at once instead of showing
     * the splash fragment.
     */
    boolean launchedForLogin;
    /**
     * True only until the first onResume after a splash launch, which then sends the launch event
     * instead of the app-opened event.
     */
    boolean pendingResumeEvent;
    /**
     * Set by handlePurchase when a purchased item is already acknowledged; navigateByPlan then
     * goes straight to the game.
     */
    boolean purchaseCompleted = false;

    String pendingToken;
    /**
     * Created by initBilling and null until then.
     */
    BillingClient  billingClient;
    /** The product query of the price lookup, kept for the purchase buttons. */
    QueryProductDetailsParams productParams;

    /**
     * Activity-scoped, so the login fragments that ask ViewModelProvider for it on this activity
     * get this same instance.
     */
    CrunchyrollViewModel viewModel;

    /**
     * Most recent WebView made by createWebView; onNewIntent sets the reference back to null.
     */
    WebView webView = null;

    /**
     * Registers the back handler, starts analytics and its service, and sends a one-time install
     * event. It then either starts billing directly, when the intent asks for login, or shows the
     * splash fragment and runs ActivityTaskRunner 1500 ms later.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //--- BackPressed
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
        //---------------------------- SEGMEN---------------------------
        SegmentTracker.init(getApplicationContext(), getPackageManager());
        // The service is started only when it reports that it is not already running, so
        // recreating the activity does not start it a second time.
        if (!OnDestroySegmentService.isRunning()) {
            startService(new Intent(getApplicationContext(), OnDestroySegmentService.class));
        }

        // check if App is first start
        SharedPreferences pref = getApplicationContext().getSharedPreferences(StringTable.get(2742), MODE_PRIVATE);
        // The first-launch flag defaults to true when absent. It is written as false before the
        // event is sent, so even a throwing track call never repeats the install event for this
        // preferences file.
        if (pref.getBoolean(StringTable.get(2774), true)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(StringTable.get(2774), false);
            editor.apply();
            try {
                //appInstalledEvent
                HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
                baseProperties.put("userName", AuthSession.getInstance().getUserId());
                baseProperties.put("version", SegmentTracker.getVersionName());
                SegmentTracker.track("Application Installed", baseProperties);

            } catch (Exception e) {
                // Tracking errors are only logged, so onCreate goes on to set up the screen.
                StringBuilder aSb = new StringBuilder();
                aSb.append("exception in Application Installed Event : ");
                aSb.append(e.getMessage());
                String aExceptionMessage = aSb.toString();

                Log.e(StringTable.get(2775), aExceptionMessage);
            }
        }
        //---------------------------- SEGMEN---------------------------

        viewModel = new ViewModelProvider(this).get(CrunchyrollViewModel.class);
        // The ViewModel outlives configuration changes, but the refresher is replaced on each
        // onCreate so it is bound to the current activity instance; the right-side login fragments
        // call it from onResume.
        viewModel.refresher = new UiRefresher(this);

        launchedForLogin =       getIntent().getBooleanExtra(StringTable.get(1937), false);
        // A missing extra resets the static flag to false, which lets restoreSession query the
        // credentials provider once more.
        credentialsLoaded =       getIntent().getBooleanExtra(StringTable.get(1938), false);

        // A normal launch leaves pendingResumeEvent true, so the first onResume sends the custom
        // launch event with the user id instead of the app-opened event.
        pendingResumeEvent = !launchedForLogin;

        if (launchedForLogin) {
            initBilling();

        } else {
            //SplashScreen
            Handler handler = new Handler();
            ActivityTaskRunner runnable= new ActivityTaskRunner(this);
            // The no-argument Handler uses the looper of the current thread, the UI thread here,
            // so the runner fires on it 1500 ms after onCreate while the splash fragment is
            // showing.
            handler.postDelayed(runnable, 1500);

            ViewGroup lContainer = (ViewGroup)findViewById(android.R.id.content);
            Fragment lFragment = new SplashFragment();
            lFragment.setArguments(new Bundle());
            FragmentTransaction lTransaction = getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in the activity's root content view, the same container that
            // every later screen change in this class uses.
            lTransaction.replace(lContainer.getId(), lFragment);
            lTransaction.commit();

            launchedForLogin = true;
        }
    }
    /**
     * Handles the redirect back from the web login or registration page. The authorization code is
     * exchanged through request kind 3, with LoginResponseCallback receiving the result. A
     * redirect without a code goes to handleError, which returns to the start fragment.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri uri = intent.getData();

        // Only intents whose data starts with the redirect address that showLoginPage and
        // showRegisterPage pass in their URLs count as login results. Any other intent skips this
        // block.
        if (uri != null && uri.toString().startsWith("crcyour-client-id://auth")) {
            String codeKey = StringTable.get(2718);
            String code = uri.getQueryParameter(codeKey);

            if (code != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put(StringTable.get(2749), StringTable.get(2776));
                // codeKey names both the query parameter read above and the request field, so the
                // code is sent under the same key it arrived with.
                params.put(codeKey, code);
                params.put("redirect_uri", "crcyour-client-id://auth");
                params.put("client_id", StringTable.get(2747));

                ApiRequests.sendRequest(3, params, new LoginResponseCallback(this));
            } else {
                handleError(new Exception("ResponseError: uri.getQueryParameter \"code\" is null, before \"auth/v1/token\" request."));
            }
        }
        // 로그인이 끝난 후 WebView 참조를 해제합니다.
        webView = null;
    }
    /**
     * After a splash launch, the first resume sends the custom event with the version, a false
     * flag and the current user id. Every later resume, and every resume of a login launch, sends
     * the app-opened event.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // 만약 resumeEvent 대기가 아니면
        if (!pendingResumeEvent) {
            // Analytics에 앱이 열려있다고 기록한다.
            SegmentTracker.trackAppOpened();
        } else {
            pendingResumeEvent = false;
            HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
            baseProperties.put(StringTable.get(1097), SegmentTracker.getVersionName());
            baseProperties.put(StringTable.get(2777), false);
            baseProperties.put(StringTable.get(2762), AuthSession.getInstance().getUserId());
            SegmentTracker.track(StringTable.get(2410),baseProperties);
        }
    }
    @Override
    public final void onPause(){
        super.onPause();
        // Each pause records a background event, pairing with the tracking done in onResume.
        SegmentTracker.trackAppBackgrounded();
    }
    // ------------------------------------------------
    private WebView createWebView() {
        // 웹뷰 생성
        webView = new WebView(this);
        // 외부 링크 웹뷰 클라이언트 설정
        webView.setWebViewClient(new ExternalLinkWebViewClient(this));
        // 웹뷰 반환
        return webView;
    }
    // 저장된 세션을 불러오고, 처음이면 Crunchyroll 앱의 자격 증명을 확인
    public static void restoreSession(CrunchyrollManagerActivity activity) {
        // Copies the saved access token, user id, email and refresh token into the AuthSession
        // singleton. Missing keys become null, which validateSession treats as no session.
        AuthSession lSession = AuthSession.getInstance();
        Context lContext = activity.getApplicationContext();
        SharedPreferences pref = lContext.getSharedPreferences(StringTable.get(2742), Context.MODE_PRIVATE);
        String lToken = null;
        lSession.accessToken = pref.getString(StringTable.get(2743), null);
        lSession.userId = pref.getString(StringTable.get(2744), null);
        lSession.email = pref.getString(StringTable.get(2745), null);
        lSession.refreshToken = pref.getString(StringTable.get(2517), null);
        // These are the same starting values that handleSubscriptionResponse resets to before it
        // parses a reply.
        lSession.userType = 1;
        lSession.status = 6;
        // The flag is set before the query, so the provider is asked at most once until onCreate
        // resets the flag from its intent; a failed query is not retried.
        if (!credentialsLoaded) {
            credentialsLoaded = true;
            // If the query throws or returns a null cursor, the outer catch prints the exception
            // and lToken stays null, so the stored session is validated instead.
            try {
                // Crunchyroll 앱의 자격 증명 제공자에서 토큰 조회
                Cursor lCursor = activity.getContentResolver()
                        .query(Uri.parse("content://com.crunchyroll.crunchyroid.credentialsprovider"), null, null, null,
                        null);
                try {
                    // Only the first column of the first row is read; an empty cursor leaves
                    // lToken null.
                    if (lCursor.moveToFirst()) {
                        lToken = lCursor.getString(0);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when reading it throws.
                    lCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a token is found, validateSession is skipped here and LoginCompleteCallback
            // receives the result instead.
            if (lToken != null) {
                // A provider token is sent as request kind 4 with the client id. The string in
                // tokenKey serves both as the grant value and as the field name that carries the
                // token.
                HashMap<String, String> params = new HashMap<>();
                params.put(StringTable.get(2746), StringTable.get(2747));
                String tokenKey = StringTable.get(2748);
                params.put(StringTable.get(2749), tokenKey);
                params.put(tokenKey, lToken);
                ApiRequests.sendRequest(4, params, new LoginCompleteCallback(activity));
                return;
            }
        }
        // Reached when the provider was already asked or gave no token.
        activity.validateSession();
    }
    // 세션 확인
    final void validateSession() {
        // 사용자 ID와 Access Token이 없는 경우
        if (AuthSession.getInstance().userId == null
                || AuthSession.getInstance().accessToken == null) {
            // 세션 초기화
            clearSession();
            // 시작 프래그먼트 보여주기
            showStartFragment();
        } else {
            // API 요청 매개변수 설정
            HashMap<String, String> params = new HashMap<>();
            // Reached only when both the user id and the access token are set. Request kind 1
            // sends them, and SubscriptionResponseCallback receives the reply; otherwise the
            // session is cleared and the start fragment is shown.
            params.put(StringTable.get(959), AuthSession.getInstance().userId);
            params.put(StringTable.get(2757), AuthSession.getInstance().accessToken);
            // API 요청 보내기
            ApiRequests.sendRequest(1, params, new SubscriptionResponseCallback(this));
        }
    }
    // 세션 초기화
    private void clearSession() {
        AuthSession.getInstance().clear(getApplicationContext());
    }
    // BillingClient 초기화 코드
    final void initBilling() {
        // 현재 액티비티에 대한 ActivityHolder 생성
        ActivityHolder holder = new ActivityHolder(this);

        // BillingClient 생성, 구매 내역 업데이트를 위한 PurchaseUpdateListener 설정
        BillingClient.Builder  builder = BillingClient.newBuilder(this);
        // Pending purchases are enabled on the client, but handlePurchase acts only on completed
        // ones.
        builder.setListener(new PurchaseUpdateListener(this));
        builder.enablePendingPurchases();
        // startConnection is asynchronous. BillingConnectionListener gets this activity and an
        // ActivityHolder wrapping it, and the client is usable for queries only after that
        // listener reports a connection.
        billingClient = builder.build();

        // BillingConnectionListener로 연결 시작
        billingClient.startConnection(new BillingConnectionListener(this, holder));
    }

    // 구독 응답 처리
    static void handleSubscriptionResponse(CrunchyrollManagerActivity activity, int statusCode, String response) {
        // A 401 only logs and clears the saved session; it sends no analytics and shows no screen.
        if (statusCode == 401) {
            // 인증 실패
            Log.e(StringTable.get(2750), StringTable.get(2751));
            // 세션 초기화
            activity.clearSession();

        } else {

            // Every other status code starts from userType 1 and status 6, and the body can then
            // raise them. A failed parse leaves these values in place.
            AuthSession.getInstance().userType = 1;
            AuthSession.getInstance().status = 6;
            String productKey = StringTable.get(2752);
            String arrayKey = StringTable.get(2753);

            // Only a 200 body is scanned for plans here; other codes go straight to the fallback
            // below with userType still 1.
            if (statusCode == 200) {
                try {
                    // 응답을 JSON 데이터로 변환
                    JSONArray data = new JSONObject(response)
                            .getJSONArray(arrayKey);

                    // 데이터를 순회하면서 상품 속성 확인
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String productId = item.getString(productKey);
                        String productSource = item.getString("source");

                        // status is overwritten for each item, so after the loop it reflects the
                        // last item's source. For example, a google-play item followed by a vrv
                        // item ends with status 5.
                        if (productSource.equals("itunes")) {
                            AuthSession.getInstance().status = 1;    // ios

                        } else if (productSource.equals("google-play")) {
                            AuthSession.getInstance().status = 2;    // google

                        } else if (productSource.equals("alt-payments")) {
                            AuthSession.getInstance().status = 4;

                        } else if (productSource.equals("vrv")) {
                            AuthSession.getInstance().status = 5;    // vrv

                        } else {
                            AuthSession.getInstance().status = 6;
                        }

                        // 더 높은 플랜만 반영
                        if (productId.equals("cr_premium_plus") && PlanLevel.level(AuthSession.getInstance().userType) < 4) {
                            // Each product id is applied only while PlanLevel.level of the current
                            // userType is below that id's threshold: 4 for cr_premium_plus, 3 for
                            // cr_fan_pack, 2 for cr_premium and 1 for free. Unknown ids change
                            // nothing.
                            AuthSession.getInstance().userType = 5;
                        } else if (productId.equals("cr_fan_pack") && PlanLevel.level(AuthSession.getInstance().userType) < 3) {
                            AuthSession.getInstance().userType = 4;
                        } else if (productId.equals("cr_premium") && PlanLevel.level(AuthSession.getInstance().userType) < 2) {
                            AuthSession.getInstance().userType = 3;
                        } else if (productId.equals("free") && PlanLevel.level(AuthSession.getInstance().userType) < 1) {
                            AuthSession.getInstance().userType = 2;
                        }

                    }

                } catch (Exception e) {
                    // A malformed 200 body or a missing key is reported through handleError, which
                    // shows the start fragment. Processing still continues, and the events below
                    // are still sent.
                    e.printStackTrace();
                    activity.handleError(e);
                }
            }


            // Fallback for when no product raised userType. An empty array or a 404 sets type 2,
            // and a 404 with a non-JSON body still reaches 2 through the catch. A body that fails
            // to parse under any code other than 200 or 404 goes to handleError.
            if (AuthSession.getInstance().userType == 1) {
                try {
                    // 응답을 JSON 데이터로 변환
                    JSONArray data = new JSONObject(response)
                            .getJSONArray(arrayKey);

                    // 데이터를 순회하면서 상품 속성 확인
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String prop = item.getString(productKey);

                        if (statusCode == 200 && prop == null) {
                            AuthSession.getInstance().userType = 2;
                        }
                    }

                    // 데이터 길이가 0일 경우 무료 회원으로 설정
                    if (data.length() == 0) {
                        AuthSession.getInstance().userType = 2;
                    }

                    // Status code 404일 경우 무료 회원으로 설정
                    if (statusCode == 404) {
                        AuthSession.getInstance().userType = 2;
                    }

                } catch (Exception e) {
                    // Status code 404일 경우 무료 회원으로 설정
                    if (statusCode == 404) {
                        AuthSession.getInstance().userType = 2;
                    } else if (statusCode != 200) {
                        e.printStackTrace();
                        // 에러 처리
                        activity.handleError(e);
                    }
                }
            }

            // 계정 이메일이 있는 경우
            if (AuthSession.getInstance().email != null) {
                // When an email is known, the user is identified by that email, with traits built
                // from the base properties.
                HashMap<String, Object> userProp = SegmentTracker.createBaseProperties();
                String email = AuthSession.getInstance().email;
                Log.d(StringTable.get(2754), StringTable.get(2755));
                JsonObject traits = Builders.buildJsonObject(new IdentifyConsumer(userProp));
                SegmentTracker.analytics.identify(email, traits);
            }


            // Sent for every non-401 response, whether or not parsing succeeded.
            HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
            SegmentTracker.track(StringTable.get(2756), baseProperties);
        }
    }
    // 플랜에 따라 다음 화면으로 이동
    static void navigateByPlan(CrunchyrollManagerActivity activity) {
        // Goes straight to the game when handlePurchase set purchaseCompleted or when the plan
        // level is 3 or 4. Levels 0 to 2 get a screen chosen by the switch, and any other level
        // changes nothing.
        int userTypeLevel = PlanLevel.level(AuthSession.getInstance().userType);
        boolean isFreePlan = userTypeLevel == 0
                || userTypeLevel == 1
                || userTypeLevel == 2;
        boolean isPaidPlan = !isFreePlan && (userTypeLevel == 3
                || userTypeLevel == 4);

        // 구매한 경우 바로 메인 게임으로 이동
        if (activity.purchaseCompleted || isPaidPlan) {
            activity.goToMainGame();
        } else {
            // 플랜에 따라 다른 프래그먼트 보여줌
            switch (PlanLevel.level(AuthSession.getInstance().userType)) {
                case 0:
                    activity.showStartFragment();
                    break;
                case 1:
                    ViewGroup lContainer = (ViewGroup) activity.findViewById(android.R.id.content);
                    Fragment lFragment = new LoginFragmentFree();
                    // Bundle을 인자로 설정
                    lFragment.setArguments(new Bundle());
                    // 현재 프래그먼트를 새로운 프래그먼트로 대체
                    FragmentTransaction lTransaction = activity.getSupportFragmentManager().beginTransaction();
                    lTransaction.replace(lContainer.getId(), lFragment);
                    lTransaction.commit();

                    // Like showStartFragment, this posts the price updater after the fragment
                    // swap.
                    activity.showRoutedFragment();
                    break;
                case 2:
                    // Status 2 is what handleSubscriptionResponse sets for a google-play source.
                    // Those accounts get the go-to-app fragment and all others the fan fragment,
                    // and neither branch posts the price updater.
                    if (AuthSession.getInstance().status == 2) {
                        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                        Fragment fragment = new LoginFragmentFanGotoApp();
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(container.getId(), fragment);
                        transaction.commit();
                    } else {
                        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                        Fragment fragment = new LoginFragmentFan();
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(container.getId(), fragment);
                        transaction.commit();
                    }
                    break;
                case 3:
                case 4:
                    activity.goToMainGame();
                    break;
                default:
                    break;
            }
        }
    }

    //회원 등록 페이지 열기
    final void showRegisterPage() {
        // Each call creates a new WebView, stores it in webView and lays it over the current
        // content at full size (-1 is MATCH_PARENT). clearCache(true) also drops disk files, so
        // the form loads fresh.
        WebView lWebView = createWebView();
        lWebView.clearCache(true);
        lWebView.getSettings().setJavaScriptEnabled(true);
        addContentView(lWebView, new ViewGroup.LayoutParams(-1, -1));
        lWebView.loadUrl("https://sso.crunchyroll.com/authorize?client_id=your-client-id&redirect_uri=crcyour-client-id://auth&response_type=code&mode=bento&prompt=register&scope=");

        // The event is sent as soon as loading starts, not when registration finishes, and its
        // user id field is empty.
        HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
        baseProperties.put(StringTable.get(2758), StringTable.get(2759));
        baseProperties.put(StringTable.get(2760), StringTable.get(2761));
        baseProperties.put(StringTable.get(2762), "");
        SegmentTracker.track(StringTable.get(2763),baseProperties);
    }
    //세션을 초기화하고 시작 프래그먼트를 보여줌
    final void resetSessionAndShowTop() {
        // 세션 초기화
        clearSession();

        // 시작 프래그먼트 보여주기
        showStartFragment();
    }
    //정책 페이지 열기
    final void showPrivacyPage() {
        // Unlike the login and registration pages, this one keeps the cache and sends no event.
        WebView lWebView = createWebView();
        lWebView.getSettings().setJavaScriptEnabled(true);
        addContentView(lWebView, new ViewGroup.LayoutParams(-1, -1));
        lWebView.loadUrl("https://privacyportal.onetrust.com/webform/your-tenant-id/your-form-id");
    }

    //  로그인 페이지 열기
    final void showLoginPage() {
        // Same full-screen overlay as showRegisterPage but without the register prompt; the
        // resulting code arrives through onNewIntent.
        WebView lWebView = createWebView();
        lWebView.clearCache(true);
        lWebView.getSettings().setJavaScriptEnabled(true);
        addContentView(lWebView, new ViewGroup.LayoutParams(-1, -1));
        lWebView.loadUrl("https://sso.crunchyroll.com/authorize?client_id=your-client-id&redirect_uri=crcyour-client-id://auth&response_type=code&mode=bento&scope=");

        HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
        SegmentTracker.track(StringTable.get(2764),baseProperties);
    }

    //세션을 초기화하고 시작 프래그먼트를 보여줌
    final void resetSessionAndShowHome() {
        // 세션 초기화
        clearSession();
        // 시작 프래그먼트 보여주기
        showStartFragment();
    }

    // 예외 처리 함수
    final void handleError(Exception lException) {
        String lErrorMsg = lException.getMessage();
        // An exception without a message is logged as "null".
        Log.e("exception!!", String.valueOf(lErrorMsg));
        // toString gives the class name plus the message, and it is stored in the shared ViewModel
        // before returning to the start fragment.
        viewModel.errorMessage = lException.toString();
        showStartFragment();
    }

    // Start Fragment 표시
    final void showStartFragment() {
        // Cookies are removed and flushed before the start screen appears, so the next login page
        // opens without the previous web session's cookies.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        ViewGroup lContainer = (ViewGroup)findViewById(android.R.id.content);
        Fragment lFragment = new StartFragment();
        // Bundle을 인자로 설정
        lFragment.setArguments(new Bundle());
        // 현재 프래그먼트를 새로운 프래그먼트로 대체
        FragmentTransaction lTransaction = getSupportFragmentManager().beginTransaction();
        lTransaction.replace(lContainer.getId(), lFragment);
        lTransaction.commit();

        // Every display of the start screen also posts the price updater.
        showRoutedFragment();
    }

    // 메인 게임 시작
    final void goToMainGame() {
        // Maps plan levels 0 to 4 to a label for the analytics event; a level outside that range
        // sends an empty string.
        String userType;
        switch (PlanLevel.level(AuthSession.getInstance().userType)) {
            case 0:
                userType = StringTable.get(500);
                break;
            case 1:
                userType = StringTable.get(2768);
                break;
            case 2:
                userType = StringTable.get(2767);
                break;
            case 3:
                userType = StringTable.get(2766);
                break;
            case 4:
                userType = StringTable.get(2765);
                break;
            default:
                userType = "";
                break;
        }

        HashMap<String, Object> baseProperties = SegmentTracker.createBaseProperties();
        baseProperties.put(StringTable.get(2769), userType);
        SegmentTracker.track(StringTable.get(2770), baseProperties);

        Intent intent = new Intent(this, SteinsGateMain.class);
        startActivity(intent);
        // finish() removes this activity, so pressing back in the game does not return to the
        // login flow.
        finish();
    }

   // 구매하기
    final void handlePurchase(Purchase purchase) {
        // Only purchased ones (state 1) are handled. Pending ones are ignored.
        if (purchase.getPurchaseState() == 1) {
            // An unacknowledged purchase is sent as request kind 2 with its original JSON and
            // signature, and ReceiptVerifyCallback gets both this activity and the purchase. An
            // acknowledged one only sets purchaseCompleted, which navigateByPlan reads to skip the
            // plan screens.
            if (!purchase.isAcknowledged()) {
                HashMap<String, String> params = new HashMap<>();
                params.put(StringTable.get(2757), AuthSession.getInstance().accessToken);
                params.put(StringTable.get(2771), purchase.getOriginalJson());
                params.put(StringTable.get(2772), StringTable.get(922));
                params.put(StringTable.get(2773), purchase.getSignature());

                ApiRequests.sendRequest(2, params, new ReceiptVerifyCallback(this, purchase));
            } else {
                purchaseCompleted = true;
            }
        }
    }

    /**
     * runOnUiThread runs the updater immediately on the UI thread and posts it from any other
     * thread, so billing or network callbacks can call this too.
     */
    final void showRoutedFragment() {
        runOnUiThread(new PriceTextUpdater(this));
    }
}
