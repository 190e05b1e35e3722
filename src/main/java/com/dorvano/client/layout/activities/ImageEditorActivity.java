/*
 * Shows a bitmap inside a zoomable layout with a drawing board laid over it, and lets the user
 * annotate it through a HUD fragment. It then flattens the photo and the drawings into one preview
 * bitmap and returns it as the activity result. The launchers pass the bitmap and a channel flag
 * through the IntentExtras store instead of Intent extras. The message-based launchers run a
 * three-step operation chain on one static queue, cancelling any earlier chain first. setupLayout
 * wires the board, the HUD fragment and the zoom observer, and each zoom change re-runs
 * updateEditorLayout so the board keeps covering the displayed image.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.R;
import com.dorvano.client.databinding.BoardLayoutBinding;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ConversationCallbacks;
import com.dorvano.client.dependencies.webrtc.fragments.ImageEditorHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ShapeSelectionHandler;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.dorvano.client.dependencies.webrtc.views.ZoomListener;
import com.dorvano.client.dependencies.webrtc.views.ZoomableLayout;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.ViewLifecycleListener;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.RootViewHolder;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Utilities;
import app.shapes.ShapeType;
import app.dispatch.Logger2;
import trackables.Trackable;
import utils.ResourceUtils;
import dialogs.DialogButton;
import dialogs.Dialogs;
import content.ContentBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ImageEditorActivity extends BaseDrawerActivity
        implements
			ConversationCallbacks,
			ShapeSelectionHandler,
            DrawingToolbarCallbacks,
			ViewLifecycleListener,
			ZoomListener
{
	private static final String TAG = "ImageEditorActivity";
	public static final String LOG_TAG = TAG;

	/**
	 * Keys into the IntentExtras map: the bitmap and a Boolean flag telling whether the picture
	 * belongs to a chat channel message.
	 */
	public static final String CHAT_CHANNEL_TYPE_KEY = "ChatChannelType";
	public static final String BITMAP_KEY = "bitmap";

	/**
	 * Static and shared by all launches, so cancelAllOperations in one launcher also drops any
	 * chain still pending from an earlier one.
	 */
	private static final OperationQueue OPERATION_QUEUE = OperationQueue.n(1, TAG);

	/**
	 * Passed to startActivityForResult; the parent receives the editor's result under this code.
	 */
	public static final int REQUEST_CODE = 1001;

	private ImageEditorHudFragment hudFragment;
	private BoardLayoutBinding binding;

	private ImageView imageView;

	public static void launch(
		@NonNull final Activity parent,
		@NonNull final Bitmap bitmap,
		final boolean type
	)
	{
		// The Intent itself carries no extras; onCreate checks the IntentExtras store with
		// isValid, and setupLayout and finishWithPreview read from it.
		final Intent intent = new Intent( parent, ImageEditorActivity.class );

		final HashMap< String, Object > extras = new HashMap<>( );
		extras.put( BITMAP_KEY, bitmap );
		extras.put( CHAT_CHANNEL_TYPE_KEY, type );
		IntentExtras.set( extras );

		parent.startActivityForResult( intent, REQUEST_CODE );
	}

	/**
	 * Loads the message picture off the caller and then opens the editor. It builds a prepare step
	 * (DeferredTask kind 2), an asynchronous load step (kind 3) and a save/open step
	 * (BitmapSaveOperation), and chains them with dependencies so they run in that order.
	 */
	public static void launchFromMessage(
		@NonNull final Activity parent,
		@NonNull final ChatMessage message
	)
	{
		OPERATION_QUEUE.cancelAllOperations();

		// One-element arrays act as mutable holders: each task is built before the operations it
		// refers to exist, and the bitmap produced by one step is read by a later one.
		final Bitmap[ ] bitmaps = { null };
		final Operation[ ] blocks = { null };
		final Operation[ ] asyncs = { null };
		final Operation[] block = blocks;
		{
			final BlockOperation operation;
			block[ 0 ] = operation = new BlockOperation( new DeferredTask( blocks, bitmaps, parent, message, asyncs, 2));
			operation.setCompletion( new EditorCompletion( blocks, 0 ) );
		}

		final Hook hook = new Hook< >( );

		{
			asyncs[ 0 ] = new AsynchronousBlockOperation( new DeferredTask( hook, asyncs, message, bitmaps, parent, 3));
			asyncs[ 0 ].setCompletion(new LoadCompletion( asyncs, hook, 0 ));

			// The hook is filled only after the operation exists, so the task that received the
			// empty hook at construction can reach its own operation when it runs.
			hook.set( asyncs[ 0 ] );
		}

		final BlockOperation [ ] helpers = { null };
		{
			helpers[ 0 ] = new BlockOperation( new BitmapSaveOperation( parent, bitmaps, 0 ) );

			// Dependencies enforce the order prepare, then load, then save; adding the three
			// operations together does not by itself order them.
			asyncs[ 0 ].addDependency( blocks[ 0 ] );
			helpers[ 0 ].addDependency( asyncs[ 0 ] );
		}

		OPERATION_QUEUE.addOperations( Arrays.asList( blocks[ 0 ], asyncs[ 0 ], helpers[ 0 ] ), false );
	}

	/**
	 * Opens the editor on the picture of an operator chat message; an old chat message is no chat
	 * channel message, so the channel flag is false.
	 */
	public static void updatePicture(
		@NonNull final Activity parent,
		@NonNull final OldChatMessage message
	)
	{
		BitmapSaveOperation.open( parent, message.getImage( ), false );
	}

	/**
	 * Opens the editor on the picture of a chat channel message, with the channel flag set.
	 */
	public static void updatePicture(
		@NonNull final Activity parent,
		@NonNull final ChatO2OMessage message
	)
	{
		final com.jackfelle.jfkit.data.Image image = message.getImage( );
		// A message without an image passes a null bitmap on, still with the channel flag set.
		BitmapSaveOperation.open( parent, ( image != null ) ? image.getImage( ) : null, true );
	}

	/**
	 * Same three-step chain as launchFromMessage, built for a chat room message: DeferredTask
	 * kinds 1 and 4, completion kind 1, and ChatBitmapSaveOperation as the last step.
	 */
	public static void launchFromChatRoomMessage(
			@NonNull final BaseDrawerActivity parent,
			@NonNull final ChatRoomMessage message
	)
	{
		OPERATION_QUEUE.cancelAllOperations();

		final Bitmap[ ] bitmaps = { null };
		final Operation[ ] blocks = { null };
		final Operation[ ] asyncs = { null };
		final Operation[] block = blocks;
		{
			final BlockOperation operation;
			block[ 0 ] = operation = new BlockOperation( new DeferredTask( blocks, bitmaps, parent, message, asyncs, 1 ) );
			operation.setCompletion( new EditorCompletion( blocks, 1 ) );
		}

		final Hook hook = new Hook< >( );

		{
			asyncs[ 0 ] = new AsynchronousBlockOperation( new DeferredTask( hook, asyncs, message, bitmaps, parent, 4 ) );
			asyncs[ 0 ].setCompletion(new LoadCompletion( asyncs, hook, 1 ));

			hook.set( asyncs[ 0 ] );
		}

		final BlockOperation [ ] helpers = { null };
		{
			helpers[ 0 ] = new BlockOperation( new ChatBitmapSaveOperation( parent, bitmaps, 0 ) );

			asyncs[ 0 ].addDependency( blocks[ 0 ] );
			helpers[ 0 ].addDependency( asyncs[ 0 ] );
		}

		OPERATION_QUEUE.addOperations( Arrays.asList( blocks[ 0 ], asyncs[ 0 ], helpers[ 0 ] ), false );
	}

	@Override
	public final void setupLayout( )
	{
		super.setupLayout( );

		this.setNavigationHidden( true );

		// Both toolbar buttons start hidden, but they still get their cancel and send labels.
		this.hidePrimaryButton( );
		this.setPrimaryButtonTint( getString( R.string.general_cancel ) );
		this.hideSecondaryButton( );
		this.setSecondaryButtonTint( getString( R.string.general_send ) );

		final int orientation = this.getOrientation( );
		// Status bars stay hidden in every orientation except landscape; onOrientationChanged
		// re-applies the same rule.
		this.setStatusBarsHidden( orientation != Configuration.ORIENTATION_LANDSCAPE );

		final BoardLayoutBinding binding = this.binding;
		// binding is set by createContentBinder; without it, none of the board, HUD or image
		// wiring happens.
		if( binding != null )
		{
			binding.boardView.setDelegate( this );

			final AssistanceSession session = new AssistanceSession( );
			final SpeechController controller = new SpeechController( session );
			{
				// The controller is detached from the session right after creation, before its
				// detector and recorder are updated.
				session.removeListener( controller );

				controller.updateDetector( );
				controller.updateRecorder( );
			}

			// The fragment is kept in hudFragment so onDestroy can remove this activity's
			// callbacks from it.
			final ImageEditorHudFragment fragment = this.hudFragment = new ImageEditorHudFragment( session, controller );
			fragment.initialize( );

			fragment.setConversationCallbacks(this);
			fragment.setShapeSelectionHandler(this);

			final View container = binding.hudContainer;
			FragmentManager manager = this.getSupportFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction( );
			transaction.add( container.getId( ), fragment, null );
			transaction.commit( );

			// Reads the bitmap stored by launch; a missing entry leaves the image view empty.
			final Bitmap bitmap = IntentExtras.get( BITMAP_KEY, Bitmap.class );

			final ImageView imageView = this.imageView = new ImageView( this );
			imageView.setAdjustViewBounds( true);

			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams( params );

			imageView.setScaleType( ImageView.ScaleType.CENTER_INSIDE);

			imageView.setImageBitmap( bitmap );

			final ZoomableLayout  layout = binding.zoomableView;
			// Registering as observer routes zoom changes to onZoomChanged and from there to
			// updateEditorLayout.
			layout.addObserver( this);
			layout.setZoomedView( imageView);
		}

		final AssistanceFragment fragment = this.hudFragment;
		if( fragment != null )
		{
			// Starts with the tool the HUD currently has selected, so the board and zoom state
			// match the HUD from the first frame.
			this.applyShapeType( fragment.getSelectedShape( ) );
		}
	}

	/**
	 * Sets the board's active tool and enables zoom gestures only when META_ZOOM is chosen; any
	 * drawing shape turns zooming off. A null binding makes this a no-op.
	 */
	public final void applyShapeType(@NonNull final ShapeType shape)
	{
		final BoardLayoutBinding binding = this.binding;
		if( binding != null )
		{
			binding.boardView.setActiveTool( shape );
			binding.zoomableView.setActive( shape == ShapeType.META_ZOOM);
		}
	}

	@Override
	public final void onOrientationChanged( final int orientation, final int previousOrientation )
	{
		super.onOrientationChanged( orientation, previousOrientation );

		this.setStatusBarsHidden( orientation != Configuration.ORIENTATION_LANDSCAPE );
	}

	@Override
	public final boolean isVoIPCall( )
	{
		// Asks for confirmation with send and cancel buttons (DialogCallback kinds 0 and 1), and
		// always returns true.
		Dialogs.show( this.getString( R.string.chat_action_edit_image_title ), null, new DialogButton( this.getString( R.string.general_send ), new DialogCallback( this, 0 ) ) , null, new DialogButton( this.getString( R.string.general_cancel ), new DialogCallback( this, 1 ) ), 0 );
		return true;
	}

	@Override
	public final void setMuted( final boolean muted )
	{

	}

	@Override
	public final boolean isTopBarDark( )
	{
		return PersistenceStore.isExpertModeActive( );
	}

	@Override
	public final AssistanceMode getAssistanceMode( )
	{
		return AssistanceMode.FREEZE;
	}

	@Override
	public final void showError( final String error )
	{

	}

	@Override
	public final void switchAssistance( final AssistanceFragment fragment, final AssistanceMode mode, final boolean enabled )
	{
		// Only the FREEZE mode being switched off triggers back handling, and not while the
		// activity is already finishing, which avoids a second back.
		if( mode == AssistanceMode.FREEZE && !enabled && !this.isFinishing( ) )
		{
            this.handleBackPressed(false);
		}
	}

	@Override
	public final void showTitle( final String title )
	{

	}

	@Override
	public final void hideControls( )
	{

	}

	@Override
	public final void onCreate( @Nullable final Bundle state )
	{
		super.onCreate( state );

		// Without valid extras there is no bitmap to edit, so the activity finishes cancelled at
		// once and skips theme registration.
		if( IntentExtras.isValid( ) )
		{
			final ThemeManager manager = ThemeManager.getInstance();
			manager.register( this );
		}
		else
		{
			this.setResult( Activity.RESULT_CANCELED );
			this.finish( );
		}
	}

	@Override
	public final void onDestroy( )
	{
		final ThemeManager manager = ThemeManager.getInstance();
		// Unregisters even when onCreate took the invalid-extras path and never registered.
		manager.unregister( this );

		final AssistanceFragment fragment = this.hudFragment;
		if( fragment != null )
		{
			fragment.removeConversationCallbacks( this);
			this.hudFragment = null;
		}

		final BoardLayoutBinding binding = this.binding;
		if( binding != null )
		{
			binding.zoomableView.removeObserver( this);
			this.binding = null;
		}

		this.imageView = null;
		super.onDestroy( );
	}

	/**
	 * With wasSaved false it finishes cancelled. Otherwise it copies the displayed photo into a
	 * new bitmap of the same size and config, then draws the board's drawing cache over it. The
	 * cache is cropped by the board's padding and scaled onto the whole photo rect. Because
	 * updateEditorLayout pads the board to the image area, the cropped region is the part that lay
	 * over the image.
	 */
	public final void finishWithPreview( final boolean wasSaved )
	{
		if( !wasSaved )
		{
			this.setResult( Activity.RESULT_CANCELED );
			this.finish( );
			return;
		}

		Bitmap photo;
		final Bitmap preview;

		final ImageView photoView = this.imageView;

		final BoardLayoutBinding binding = this.binding;

		if( binding != null && photoView != null)
		{
			System.gc( );

			final BitmapDrawable drawable = Utilities.castOrNull( BitmapDrawable.class, photoView.getDrawable( ) );
			if( drawable != null )
			{
				photo = drawable.getBitmap( );
			}
			else
			{
				photo = null;
			}

			// Only a BitmapDrawable yields a bitmap; any other drawable, or none, ends the
			// activity cancelled.
			if( photo == null )
			{
				Logger2.error( this, "Failed to save photo sharing preview: missing photo." );

				this.setResult( Activity.RESULT_CANCELED );
				this.finish( );
				return;
			}

			final int width = photo.getWidth( );
			final int height = photo.getHeight( );

			final Rect rect = new Rect( 0, 0, width, height );

			preview = Bitmap.createBitmap( width, height, photo.getConfig( ) );

			final Canvas canvas = new Canvas( preview );
			canvas.drawBitmap( photo, rect, rect, null);

			final BoardView boardView = binding.boardView;
			boardView.setDrawingCacheEnabled( true );
			boardView.buildDrawingCache( );

			final Bitmap drawings = boardView.getDrawingCache( );
			if( drawings != null )
			{
				final Rect location = new Rect( );
				// Example: cache 1080x1920 with padding left 40, top 560, right 40, bottom 560
				// gives source (40,560)-(1040,1360), a 1000x800 region drawn onto a 1000x800
				// photo.
				location.bottom = drawings.getHeight( ) - boardView.getPaddingBottom( );
				location.left = boardView.getPaddingLeft( );
				location.right = drawings.getWidth( ) - boardView.getPaddingRight( );
				location.top = boardView.getPaddingTop( );

				canvas.drawBitmap( drawings, location, rect, null );

				boardView.setDrawingCacheEnabled( false );

				// The channel flag from the launch extras is handed back together with the
				// preview, which replaces the original bitmap in the store.
				final Boolean isChatChannelType = IntentExtras.get( CHAT_CHANNEL_TYPE_KEY, Boolean.class );
				final HashMap<String, Object> extras = new HashMap<>( );
				extras.put( BITMAP_KEY, preview );
				extras.put( CHAT_CHANNEL_TYPE_KEY, isChatChannelType );

				IntentExtras.set( extras );
				this.setResult( Activity.RESULT_OK );
				this.finish( );
			}
			else
			{
				Logger2.error( this, "Failed to save photo sharing preview: missing drawings." );

				// The unused preview is recycled here, because on this path nothing else holds it.
				preview.recycle( );

				boardView.setDrawingCacheEnabled( false );

				// Instead of finishing, DialogCallback kind 2 is queued on the main queue.
				OperationQueue.getMainQueue( ).addOperation( new DialogCallback( this, 2 ) );
			}
		}
		else
		{
			Logger2.error( this, "Failed to save photo sharing preview: missing layout components." );

			this.setResult( Activity.RESULT_CANCELED );
			this.finish( );
		}
	}

	@Override
	public final void clearInput( )
	{

	}

	@Override
	public final void sendMessage( final String message )
	{

	}

	@Override
	public final void onShow( )
	{
		// The HUD visibility callbacks may arrive off the UI thread, so the work is posted there:
		// kind 1 for show, kind 0 for hide.
		this.runOnUiThread( new ImageEditorUiTask( this, 1 ));
	}

	@Override
	public final void onHide( )
	{
		this.runOnUiThread( new ImageEditorUiTask( this, 0 ));
	}

	@Override
	public final void onPreCreateContent( )
	{
		this.finishWithPreview( false );
	}

	@Override
	public final void onPostCreateContent( )
	{
		this.finishWithPreview( true  );
	}

	@Nullable
	@Override
	public final ContentBinder createContentBinder( )
	{
		final LayoutInflater inflater = this.getLayoutInflater( );
		// Inflated without a parent; the binding kept here is the one that setupLayout and the
		// other methods read.
		final ViewDataBinding tmp = this.binding = DataBindingUtil.inflate( inflater, R.layout.image_editor_activity, null, false );
		final View view = (tmp).getRoot( );
		return new RootViewHolder( view );
	}

	@Override
	public final void setActiveTool( final String tool )
	{

	}

	@Override
	public final void onFragmentReady( final AssistanceFragment fragment )
	{

	}

	@Override
	public final void clearShapes( )
	{

	}

	public final void clearSelection( )
	{

	}

	@Override
	public final void removeShape( final FlatShape shape )
	{

	}

	@Override
	public final Trackable addLineShape( final Geometry.Point start, final Geometry.Point end )
	{
		return null;
	}

	@Override
	public final Trackable addRectShape( final Geometry.Rect frame, final int color )
	{
		return null;
	}

	@Override
	public final Trackable addTextShape( final Trackable input, final String text, final Integer color )
	{
		return null;
	}

	@Override
	public final Trackable addCircleShape( final Geometry.Point center, final float radius, final int color )
	{
		return null;
	}

	@Override
	public final Trackable addOvalShape( final Geometry.Point vertices, final float radius )
	{
		return null;
	}

	@Override
	public final Trackable addPointShape( final Geometry.Point center, final float radius )
	{
		return null;
	}

	@Override
	public final Trackable addShapes( final ArrayList shapes )
	{
		return null;
	}

	@Override
	public final void onZoomChanged( )
	{
		this.runOnUiThread( new ImageEditorUiTask( this, 2 ) );
	}

	/**
	 * Fits the board view over the zoomed image by turning the layout's content rect into padding,
	 * size and translation. Edges that fall inside the layout become padding with MATCH_PARENT
	 * (-1). An edge that runs past the left or top moves the view by a translation instead, and
	 * one past the right or bottom switches to the exact content size.
	 */
	public final void updateEditorLayout( )
	{
		final BoardLayoutBinding binding = this.binding;
		if( binding == null )
		{
			return;
		}

		final View view = binding.boardView;
		final ZoomableLayout  layout = binding.zoomableView;

		final Geometry.Rect rect = layout.getContentRect( );
		final Geometry.Point point = rect.getTopLeftVertex( );
		final Geometry.Size size = rect.getSize( );

		final float cx = point.getX( );
		final float cy = point.getY( );
		final float cw = size.getWidth( );
		final float ch = size.getHeight( );

		final int width = Math.round( cw );
		final int height = Math.round( ch );

		final int padB = Math.round( layout.getBottom( ) - ( cy + ch ) );
		final int padL = Math.round( cx );
		final int padR = Math.round( layout.getRight( ) - ( cx + cw ) );
		final int padT = Math.round( cy );

		float tx = 0f;
		float ty = 0f;
		int paddingLeft = padL;
		int paddingRight = padR;
		int paddingTop = padT;
		int paddingBottom = padB;

		// Example: layout right 1080, content x -200, width 1500 gives padL -200 and padR -220. tx
		// becomes -200 and paddingRight becomes -420, so the width is set to 1500 and the view
		// shifts left by 200.
		if( padL < 0 )
		{
			tx = padL;
			paddingLeft = 0;
			paddingRight = padR + padL;
		}

		if( padT < 0 )
		{
			ty = padT;
			paddingTop = 0;
			paddingBottom = padB + padT;
		}

		int viewWidth = width;
		int viewHeight = height;

		// A view edge that fits inside the layout keeps its padding and matches the parent size.
		if( paddingRight >= 0)
		{
			viewWidth = -1;
		}
		else
		{
			paddingRight = 0;
		}

		if( paddingBottom >= 0)
		{
			viewHeight = -1;
		}
		else
		{
			paddingBottom = 0;
		}

		final ViewGroup.LayoutParams existing = view.getLayoutParams( );
		final ViewGroup.LayoutParams params;
		// New params are set only when the size actually changes, since setLayoutParams requests a
		// new layout pass.
		if( existing == null )
		{
			params = new ViewGroup.LayoutParams( viewWidth, viewHeight );
		}
		else if( existing.width == viewWidth && existing.height == viewHeight )
		{
			params = null;
		}
		else
		{
			params = existing;
			params.width = viewWidth;
			params.height = viewHeight;
		}

		if( params != null )
		{
			view.setLayoutParams( params );
		}

		view.setTranslationX( tx);
		view.setTranslationY( ty);

		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public final String getTagName( )
	{
		return TAG;
	}

	public final int getScreenCode( )
	{
		return 13;
	}

	@Override
	public final void selectShape( final ShapeType shape )
	{
		this.applyShapeType( shape );
	}

	@Override
	public final Integer getStrokeColor( )
	{
		return ResourceUtils.getColor( this, R.color.ActyBlack );
	}

	@Override
	public final Integer getTextColor( )
	{
		return ResourceUtils.getColor( this, R.color.ActyGreen );
	}

	@Override
	public final void showTextEditor( BoardView view, final String text, final Geometry.Point center, final Blocks.Completion callback )
	{

	}

	@Override
	public final void showTextEditorAt(
        final BoardView view,
        final String text,
        final Geometry.Point center,
        final Blocks.Completion callback)
	{
		// Text editing is not offered here: the callback always receives an error coded
		// Integer.MAX_VALUE with this tag.
		callback.executeWithError( new com.jackfelle.jfkit.data.Error( Integer.MAX_VALUE, TAG, null, null ), false);
	}

	@Override
	public final void refreshView( )
	{
		final BoardLayoutBinding binding = this.binding;
		if( binding != null )
		{
			binding.boardView.flushShapes( );
		}
	}

	public final void resetBoard( )
	{
		final BoardLayoutBinding binding = this.binding;
		if( binding != null )
		{
			binding.boardView.resetCreator( );
		}
	}
}
