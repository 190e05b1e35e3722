package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.network.utilities.URIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import android.graphics.ImageFormat;
import android.media.Image;
import java.nio.ByteBuffer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The shown view whose text is the given one.
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView waitForText(CustomerActivity activity, int textId, Object... args) throws InterruptedException {
        String text = activity.getString(textId, args);
        return waitFor(() -> findText(activity.getWindow().getDecorView(), text));
    }

    // The launcher's screen, once the app has signed in (as a guest, or as the customer stored).
    public static CustomerActivity start() throws InterruptedException {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertNotNull(waitFor(() -> !CustomerActivity.isConnecting(activity) && UserStatus.isCustomerConnected() ? Boolean.TRUE : null));
        return activity;
    }

    // From the launcher: the home's account card, the identities' add button, the
    // sign-in mode selection, then the e-mail form.
    static CustomerActivity signIn(String email, String password) throws InterruptedException {
        CustomerActivity activity = start();
        openEmailSignIn(activity);
        EditText emailInput = activity.findViewById(R.id.email_input);
        emailInput.setText(email);
        ((EditText) activity.findViewById(R.id.name_input)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    static void openEmailSignIn(CustomerActivity activity) throws InterruptedException {
        openSignInMode(activity, R.id.email_button);
        assertNotNull(waitFor(() -> activity.findViewById(R.id.email_input)));
    }

    // The sign-in mode selection, reached from the home's account card; then one of its buttons.
    static void openSignInMode(CustomerActivity activity, int buttonId) throws InterruptedException {
        View accountCard = waitFor(() -> activity.findViewById(R.id.disclosure));
        assertNotNull(accountCard);
        ((View) accountCard.getParent()).performClick();
        assertNotNull(waitFor(() -> activity.findViewById(R.id.list_view)));
        shadowOf(activity).clickMenuItem(R.id.action_add_account);
        View mode = waitFor(() -> activity.findViewById(buttonId));
        assertNotNull(mode);
        mode.performClick();
    }

    // Sign-up from the mode selection: the e-mail checked, then the name form sent.
    static void signUp(CustomerActivity activity, String email, String firstName, String lastName) throws InterruptedException {
        openSignInMode(activity, R.id.google_button);
        EditText emailField = waitFor(() -> (EditText) shown(activity, R.id.email_field));
        assertNotNull(emailField);
        emailField.setText(email);
        activity.findViewById(R.id.check_button).performClick();
        EditText firstNameField = waitFor(() -> (EditText) shown(activity, R.id.first_name_field));
        assertNotNull(firstNameField);
        firstNameField.setText(firstName);
        ((EditText) activity.findViewById(R.id.last_name_field)).setText(lastName);
        activity.findViewById(R.id.forward_button).performClick();
    }

    @Test
    public void signUpRegistersTheAccountWhichSignsInOnceValidated() throws Exception {
        CustomerActivity activity = start();
        signUp(activity, "nina.new@demo.test", "Nina", "New");
        ServerState state = AppServer.get().getState();
        ServerState.Account account = waitFor(() -> state.findByUserName("nina.new@demo.test"));
        assertNotNull(account);
        assertEquals("New", account.lastName);
        // The account waits for its e-mail to be validated.
        View check = waitFor(() -> shown(activity, R.id.validate_button) != null ? shown(activity, R.id.check_button) : null);
        assertNotNull(check);
        assertTrue(PersistenceStore.getDefaultCustomer().validating);
        // The customer follows the mail's link; the check signs the account in.
        account.validated = true;
        check.performClick();
        assertNotNull(waitForText(activity, R.string.home_account_user_title, "Nina New"));
    }

    // Lists show their rows once laid out on a screen.
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View shown(CustomerActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    // From the home: the company selection, the code typed into its search, the company found.
    static void selectCompany(CustomerActivity activity, String code) throws InterruptedException {
        View button = waitFor(() -> shown(activity, R.id.company_selection_button));
        assertNotNull(button);
        button.performClick();
        EditText search = waitFor(() -> activity.findViewById(R.id.search_field));
        assertNotNull(search);
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.list_view);
        View row = waitFor(() -> {
            layOut(list);
            return list.getChildAt(0);
        });
        assertNotNull(row);
        row.performClick();
    }

    @Test
    public void companyChosenByItsCodeOffersQueueAndChat() throws Exception {
        // The app starts with no company chosen.
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        selectCompany(activity, "DEMO");
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
        assertNotNull(shown(activity, R.id.chat_button));
        assertEquals("Demo Company", PersistenceStore.getDefaultCompany().name);
    }

    // A company that takes no chats: its home offers the assistance button, and shows chat disabled.
    @Test
    public void companyWithoutChatOffersTheQueueButNotTheChat() throws Exception {
        AppServer.get().getState().addCompany("NOCHAT", "Queue Company").chatAllowed = false;
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        selectCompany(activity, "NOCHAT");
        View queueButton = waitFor(() -> shown(activity, R.id.queue_button));
        assertNotNull(queueButton);
        assertTrue(queueButton.isEnabled());
        assertFalse(activity.findViewById(R.id.chat_button).isEnabled());
    }

    @Test
    public void waitingInAGroupsQueueAndLeavingIt() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        selectCompany(activity, "DEMO");
        View queueButton = waitFor(() -> shown(activity, R.id.queue_button));
        assertNotNull(queueButton);
        queueButton.performClick();
        // The queue selection lists the company's groups and experts.
        View group = waitFor(() -> {
            layOut(activity.findViewById(R.id.list_view));
            return findText(activity.getWindow().getDecorView(), "Support");
        });
        assertNotNull(group);
        ServerState state = AppServer.get().getState();
        int waiting = state.queue("DEMO").size();
        ((View) group.getParent()).performClick();
        assertNotNull(waitFor(() -> state.queue("DEMO").size() == waiting + 1 ? Boolean.TRUE : null));
        View stop = waitFor(() -> shown(activity, R.id.stop_button));
        assertNotNull(stop);
        stop.performClick();
        assertNotNull(waitFor(() -> state.queue("DEMO").size() == waiting ? Boolean.TRUE : null));
        // Back on the home.
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
    }

    // A company whose queue needs a PIN: the customer gives it once, in the PIN dialog, and waits in
    // the queue; back on the home, the queue selection lists the company's groups.
    @Test
    public void queuePinGivenInItsDialogFetchesTheQueueLists() throws Exception {
        ServerState.Company company = AppServer.get().getState().addCompany("PINQ", "Pin Company");
        company.queuePin = "2468";
        company.groups.put("gp1", "Support");
        company.groups.put("gp2", "Sales");
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        selectCompany(activity, "PINQ");
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
        activity.showPinDialog(PersistenceStore.getDefaultCompany(), null);
        androidx.appcompat.app.AlertDialog pin = (androidx.appcompat.app.AlertDialog) waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(pin);
        ((EditText) ((ViewGroup) pin.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("2468");
        pin.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        View stop = waitFor(() -> shown(activity, R.id.stop_button));
        assertNotNull(stop);
        stop.performClick();
        View queueButton = waitFor(() -> shown(activity, R.id.queue_button));
        assertNotNull(queueButton);
        queueButton.performClick();
        assertNotNull(waitFor(() -> {
            layOut(activity.findViewById(R.id.list_view));
            return findText(activity.getWindow().getDecorView(), "Support");
        }));
    }

    // The view's frame on the screen.
    static android.graphics.Rect frame(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsItsCardsTextsAndButtonsApart() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        layOut(activity.getWindow().getDecorView());
        TextView phone = waitForText(activity, R.string.home_phone_support_text);
        TextView assistance = waitForText(activity, R.string.home_direct_support_text);
        View button = shown(activity, R.id.company_selection_button);
        View account = (View) activity.findViewById(R.id.disclosure).getParent();
        assertTrue(phone.getHeight() > 0 && assistance.getHeight() > 0);
        assertTrue(frame(phone).bottom <= frame(assistance).top);
        assertTrue(frame(assistance).bottom <= frame(button).top);
        assertTrue(frame(button).bottom <= frame(account).top);
    }

    @Test
    public void signInByEmailShowsTheAccountOnTheHome() throws Exception {
        CustomerActivity activity = signIn("customer@demo.test", "customer");
        String title = activity.getString(R.string.home_account_user_title, "Carla Customer");
        assertNotNull(waitFor(() -> findText(activity.getWindow().getDecorView(), title)));
        assertNull(activity.findViewById(R.id.email_input));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Signed in by e-mail, the customer opens the e-mail sign-in again: the e-mail is offered, the
    // password is not.
    @Test
    public void emailSignInAgainOffersTheEmailButNotThePassword() throws Exception {
        CustomerActivity activity = signIn("customer@demo.test", "customer");
        assertNotNull(waitForText(activity, R.string.home_account_user_title, "Carla Customer"));
        openEmailSignIn(activity);
        assertEquals("customer@demo.test", ((EditText) activity.findViewById(R.id.email_input)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.name_input)).getText().toString());
    }

    @Test
    public void passwordRecoverySendsTheMail() throws Exception {
        CustomerActivity activity = start();
        openEmailSignIn(activity);
        activity.findViewById(R.id.link_text).performClick();
        EditText email = waitFor(() -> activity.findViewById(R.id.email_field));
        assertNotNull(email);
        email.setText("customer@demo.test");
        activity.findViewById(R.id.send_button).performClick();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        assertNotNull(findText(dialog.getWindow().getDecorView(), activity.getString(R.string.password_recovery_sent_title)));
        assertTrue(AppServer.get().getState().passwordRecoveries.contains("customer@demo.test"));
    }

    // Reads the QR code a view shows on the screen, as another device's scanner would.
    static String readQrCode(ImageView view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void identitySharingShowsTheCustomerAsAQrCode() throws Exception {
        CustomerActivity activity = start();
        // The drawer's "My identity" item.
        drawerItem(activity, R.string.menu_button_customer_identity).performClick();
        // The code is drawn once its view has its final size, at that size.
        ImageView code = waitFor(() -> {
            layOut(activity.getWindow().getDecorView());
            ImageView view = activity.findViewById(R.id.qr_code_image);
            return view != null && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() ? view : null;
        });
        assertNotNull(code);
        assertTrue(readQrCode(code).contains(PersistenceStore.getDefaultCustomer().code));
    }

    // The drawer item of the given title.
    static View drawerItem(CustomerActivity activity, int titleId) throws InterruptedException {
        View menu = activity.findViewById(R.id.drawer_menu);
        ((DrawerLayout) menu.getParent()).openDrawer(menu, false);
        TextView item = waitFor(() -> {
            layOut(activity.getWindow().getDecorView());
            return findText(menu, activity.getString(titleId));
        });
        assertNotNull(item);
        return (View) item.getParent().getParent();
    }

    // A camera frame (its luminance plane, 640x480) showing the QR code of the given text.
    static ImageProxy qrCodeFrame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        ByteBuffer luminance = ByteBuffer.allocate(640 * 480);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                int cx = x - 240, cy = y - 160;
                boolean dark = cx >= 0 && cy >= 0 && cx < 160 && cy < 160 && code.get(cx, cy);
                luminance.put((byte) (dark ? 0 : 255));
            }
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return 640; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return luminance; }
        };
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 640; }
            @Override public int getHeight() { return 480; }
            @Override public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return new Image.Plane[] {plane}; }
            @Override public void close() { }
        };
        return new ImageProxy() {
            @Override public Image getImage() { return image; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
            @Override public void close() { }
        };
    }

    @Test
    public void companyChosenByScanningItsQrCode() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CustomerActivity activity = start();
        drawerItem(activity, R.string.menu_button_customer_company_scanner).performClick();
        Intent scan = waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            return started != null ? started.intent : null;
        });
        assertNotNull(scan);
        // The scanner reads the company's code from what the camera shows.
        CompanyQRCodeScannerActivity scanner = Robolectric.buildActivity(CompanyQRCodeScannerActivity.class, scan).setup().get();
        layOut(scanner.getWindow().getDecorView());
        ImageAnalysis analysis = ProcessCameraProvider.getInstance(scanner).get().getBoundAnalyses().get(0);
        for (int i = 0; i < 5 && !scanner.isFinishing(); i++) {
            analysis.analyze(qrCodeFrame("https://demo.test/join?c=DEMO&qr=Q1"));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The company the server knows by that code becomes the customer's.
        assertNotNull(waitFor(() -> PersistenceStore.getDefaultCompany() != null ? shown(activity, R.id.queue_button) : null));
        assertEquals("Demo Company", PersistenceStore.getDefaultCompany().name);
    }

    @Test
    public void scannerRejectsACodeWithoutItsQrParameter() throws Exception {
        CompanyQRCodeScannerActivity scanner = Robolectric.buildActivity(CompanyQRCodeScannerActivity.class).setup().get();
        layOut(scanner.getWindow().getDecorView());
        ImageAnalysis analysis = ProcessCameraProvider.getInstance(scanner).get().getBoundAnalyses().get(0);
        for (int i = 0; i < 5; i++) {
            analysis.analyze(qrCodeFrame("https://demo.test/join?c=DEMO"));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(!scanner.isFinishing());
        String notValid = scanner.getString(R.string.barcode_scanner_text_qrcode_not_valid, scanner.getString(R.string.app_name));
        assertNotNull(waitFor(() -> findText(scanner.getWindow().getDecorView(), notValid)));
    }

    @Test
    public void identitySelectionSwitchesToAnotherIdentity() throws Exception {
        CustomerActivity activity = signIn("customer@demo.test", "customer");
        assertNotNull(waitForText(activity, R.string.home_account_user_title, "Carla Customer"));
        // The identities of this device: the guest the app started with, and the account.
        ((View) activity.findViewById(R.id.disclosure).getParent()).performClick();
        View guestRow = waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.list_view);
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView userName = list.getChildAt(i).findViewById(R.id.email_label);
                if (userName.length() > 0 && !userName.getText().toString().equals("customer@demo.test")) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        assertNotNull(guestRow);
        // Each identity has a row of its own: both are on the screen at once.
        assertTrue(((RecyclerView) guestRow.getParent()).getChildCount() >= 2);
        String guestCode = ((TextView) guestRow.findViewById(R.id.email_label)).getText().toString();
        guestRow.findViewById(R.id.labels).performClick();
        // The guest is signed in again under its own code, and the home shows it.
        assertNotNull(waitForText(activity, R.string.home_account_guest_title));
        assertNotNull(waitFor(() -> !CustomerActivity.isConnecting(activity) && UserStatus.isCustomerConnected() ? Boolean.TRUE : null));
        assertEquals(guestCode, PersistenceStore.getDefaultCustomer().code);
    }

    @Test
    public void deletedIdentityLeavesTheListAndTheDevice() throws Exception {
        CustomerActivity activity = signIn("customer@demo.test", "customer");
        assertNotNull(waitForText(activity, R.string.home_account_user_title, "Carla Customer"));
        ((View) activity.findViewById(R.id.disclosure).getParent()).performClick();
        RecyclerView list = waitFor(() -> activity.findViewById(R.id.list_view));
        assertNotNull(list);
        TextView account = waitFor(() -> {
            layOut(list);
            return findText(list, "customer@demo.test");
        });
        assertNotNull(account);
        // The row's delete button, then the confirmation's Delete.
        ((View) account.getParent().getParent()).findViewById(R.id.delete_button).performClick();
        android.app.AlertDialog confirm = waitFor(() -> (android.app.AlertDialog) ShadowDialog.getLatestDialog());
        assertNotNull(confirm);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitFor(() -> {
            // The list is drawn again, with the guest's row alone.
            RecyclerView shown = activity.findViewById(R.id.list_view);
            if (shown == null) return null;
            layOut(shown);
            return shown.getChildCount() == 1 && findText(shown, "customer@demo.test") == null ? Boolean.TRUE : null;
        }));
        assertTrue(!PersistenceManager.getJsonObject("customers").toString().contains("customer@demo.test"));
        // The app goes on as a guest.
        assertNotNull(waitFor(() -> !CustomerActivity.isConnecting(activity) && UserStatus.isCustomerConnected()
                && PersistenceStore.getDefaultCustomer() != null ? Boolean.TRUE : null));
        assertTrue(PersistenceStore.getDefaultCustomer().guest);
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signIn("customer@demo.test", "not-the-password");
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
    }

    // From the home, with the company chosen: the chat room.
    static View openChatRoom(CustomerActivity activity) throws InterruptedException {
        selectCompany(activity, "DEMO");
        View chat = waitFor(() -> shown(activity, R.id.chat_button));
        assertNotNull(chat);
        chat.performClick();
        return waitFor(() -> shown(activity, R.id.send_text_button));
    }

    @Test
    public void chatRoomSendsAndReceivesMessages() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        CustomerActivity activity = start();
        View send = openChatRoom(activity);
        assertNotNull(send);
        ((EditText) activity.findViewById(R.id.text_field)).setText("My printer is offline");
        send.performClick();
        ServerState state = AppServer.get().getState();
        String customerId = PersistenceStore.getDefaultCustomer().code;
        assertNotNull(waitFor(() -> state.roomMessages("DEMO", customerId).stream()
                .filter(m -> !m.fromOperator && "My printer is offline".equals(m.text)).findFirst().orElse(null)));
        // The expert answers from the company's side.
        Socket expert = IO.socket(AppServer.get().getURL() + "/feopeio");
        expert.on("logged", args -> {
            try {
                expert.emit("sendchatmsgcompany", new JSONObject().put("receiver", customerId)
                        .put("msg", new JSONObject().put("type", "TextEnhanced").put("text", "Try turning it on").toString()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        expert.connect();
        expert.emit("logon", new JSONObject().put("username", "expert@demo.test").put("password", "expert"));
        try {
            assertNotNull(waitFor(() -> {
                layOut(activity.getWindow().getDecorView());
                return findText(activity.getWindow().getDecorView(), "Try turning it on");
            }));
        } finally {
            expert.close();
        }
    }

    @Test
    public void chatRoomSendsAPictureFromTheCamera() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        CustomerActivity activity = start();
        assertNotNull(openChatRoom(activity));
        activity.findViewById(R.id.send_image_button).performClick();
        // The camera app writes its picture where the app asked, and reports success.
        Intent capture = waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            return started != null ? started.intent : null;
        });
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        // The shared URI names a file of the app's Pictures folder.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ServerState state = AppServer.get().getState();
        String customerId = PersistenceStore.getDefaultCustomer().code;
        ServerState.Message sent = waitFor(() -> state.roomMessages("DEMO", customerId).stream()
                .filter(m -> "Image".equals(m.type) && state.images.get(m.imageId) != null).findFirst().orElse(null));
        assertNotNull(sent);
    }

    @Test
    public void feedbackAfterAnAssistanceReachesTheServer() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        CustomerActivity activity = start();
        selectCompany(activity, "DEMO");
        View queueButton = waitFor(() -> shown(activity, R.id.queue_button));
        assertNotNull(queueButton);
        queueButton.performClick();
        View group = waitFor(() -> {
            layOut(activity.findViewById(R.id.list_view));
            return findText(activity.getWindow().getDecorView(), "Support");
        });
        assertNotNull(group);
        ((View) group.getParent()).performClick();
        ServerState state = AppServer.get().getState();
        String customerId = PersistenceStore.getDefaultCustomer().code;
        assertNotNull(waitFor(() -> state.queue("DEMO").stream().anyMatch(e -> customerId.equals(e.customerId)) ? Boolean.TRUE : null));
        // An expert takes the customer from the queue; the call screen opens.
        Socket expert = IO.socket(AppServer.get().getURL() + "/feopeio");
        expert.on("logged", args -> {
            try {
                expert.emit("acdstartsession", new JSONObject().put("username", customerId));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        expert.connect();
        expert.emit("logon", new JSONObject().put("username", "expert@demo.test").put("password", "expert"));
        Intent call;
        try {
            call = waitFor(() -> {
                org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                // The queue's lists may first dial the company's number.
                return started != null && started.intent.getComponent() != null ? started.intent : null;
            });
        } finally {
            expert.close();
        }
        assertNotNull(call);
        // Back from the call: the feedback screen asks for a rating.
        shadowOf(activity).receiveResult(call, Activity.RESULT_OK, null);
        View good = waitFor(() -> shown(activity, R.id.good_button));
        assertNotNull(good);
        int sent = state.feedbacks.size();
        good.performClick();
        assertNotNull(waitFor(() -> state.feedbacks.size() > sent ? Boolean.TRUE : null));
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
    }
}
