/*
 * Shows frames from a pixel store on a SurfaceView and sets up an offscreen EGL pbuffer context.
 * changeScreenOrientation sets the frame size and allocates an RGB_565 bitmap, and createViewPixel
 * then allocates the pixel store. updateScreen copies that store into the bitmap and draws it
 * through doDraw onto the holder's canvas, scaled to the view when screen fitting is on.
 * surfaceChanged invokes a registered callback, and onPause/onResume turn drawing off and on.
 * initGL and deinitGL create and release the EGL objects in opposite order.
 */
package cld.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
	
	// Bitmap to draw
	public Bitmap mDrawBitmap = null;
	
	// screen size
	private int mScrWidth = 0;
	private int mScrHeight = 0;
	
	// frame buffer stride
	private int mDrawStride = 0;
	
	// resize
	public static float msx = 1.0f; 
	/**
	 * These fields are static, so the scale factors set by setScale are shared by every MainView.
	 */
	public static float msy = 1.0f;
	
	// matrix, used to stretch drawing screen to the view size
	private Matrix matrix = null;
	
	// surface holder
	protected SurfaceHolder mHolder;
	
	// surface status
	protected boolean surfaceOnForeGround = true;
	
	// EGL members
	protected EGL10 mEGL;
	protected EGLConfig mEGLConfig;
	protected EGLDisplay mEGLDisplay;
	protected EGLContext mEGLContext;
	protected EGLSurface mEGLSurface;
	protected EGLSurface mEGLPbufSurface;
	public GL10 gl;
	
	// interface to create main view thread
	public interface CreateThreadCallback {
		public void createMainViewThread();
	}
	private CreateThreadCallback mCreateMainViewThread;
	
	public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        surfaceOnForeGround = true;
    }
	
	private ByteBuffer mPixelsBuffer = null;
	private int[] mPixels = null;
	/**
	 * Needs mScrWidth and mScrHeight from changeScreenOrientation first. The buffer holds two
	 * bytes per pixel to match RGB_565, so 800x480 gives 768000 bytes. If openJniGraphicsLib
	 * returns 0, no store is made and updateScreen returns -1.
	 */
	public void createViewPixel() {
		if(0 != openJniGraphicsLib()) {		
			mPixelsBuffer = ByteBuffer.allocateDirect(mScrWidth*mScrHeight*2);
			if(null == mPixelsBuffer) {
				mPixels = new int[mScrWidth*mScrHeight];
			}
		}
	}	

	public int getScreenWidth() {
		return mScrWidth;
	}
	
	public int getScreenHeight() {
		return mScrHeight;
	}
	
	public void changeScreenOrientation(int width, int height) {
		mScrWidth = width;
		mScrHeight = height;
		mDrawStride = mScrWidth; // Whether to set "stride = 4*((mScrWidth + 3)/4)" ?
		// Each call replaces the bitmap, so it must run before setPixels, copyFromBuffer or doDraw
		// use it.
		mDrawBitmap = Bitmap.createBitmap(mScrWidth, mScrHeight, Bitmap.Config.RGB_565);
	}

	public native int openJniGraphicsLib();
	public int setPixels(int[] pixels) {
		// With the stride equal to the width, row y starts at pixels[y*mScrWidth], so the array
		// must hold at least width*height ints.
		mDrawBitmap.setPixels(
				pixels, 
				0, 
				mDrawStride, 
				0, 
				0, 
				mScrWidth, 
				mScrHeight);
		return 0;
	}
	public int copyFromBuffer(Buffer buffer) {
		mDrawBitmap.copyPixelsFromBuffer(buffer);
		// copyPixelsFromBuffer advances the buffer's position; rewinding to 0 lets the next frame
		// copy from the start instead of running past the end of the data.
		buffer.position(0);
		return 0;
	}

	public int updateScreen() {
		int ret = 0;
		// The direct buffer takes precedence over the int array; 0 means a frame was drawn, and -1
		// means neither store exists.
		if(null != mPixelsBuffer){
			copyFromBuffer(mPixelsBuffer);
			doDraw();
		} else if(null != mPixels) {
			setPixels(mPixels);
			doDraw();
		} else {
			ret = -1;
		}
		return ret;
	}
	
	public void setScale() {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Swaps the two values without a temporary so the width is always the larger side: a
		// 480x800 view becomes 800x480. Against an 800x480 frame, a 1024x600 view gives msx 1.28
		// and msy 1.25. A zero frame size gives an infinite float rather than an exception.
		if (viewWidth < viewHeight) {
			viewWidth += viewHeight;
			viewHeight = viewWidth - viewHeight;
			viewWidth -= viewHeight;
		}
		msx = (float) viewWidth / mScrWidth;
		msy = (float) viewHeight / mScrHeight;
	}
	
	public native int InitFieldAndMethod();

	void freeReference() {
		mPixelsBuffer = null;
		mPixels = null;
		// Clearing the matrix in fitting mode makes the next doDraw rebuild it and recompute the
		// scale.
		if(MainActivity.getIsScreenFittable())
		{
			matrix = null;
		}
	}
	
	// set create main view thread callback
	public void setCreateMainViewThreadCallback(CreateThreadCallback createMainViewThread) {
		mCreateMainViewThread = createMainViewThread;
	}
	
	// draw the bitmap onto the view
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mDrawBitmap, 0, 0, null);
	}

	// surface created
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	// surface changed, starts the main view thread
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs each time the surface changes, so the callback may be invoked more than once for
		// one surface; with no callback set, nothing happens.
		if (mCreateMainViewThread != null) {
			mCreateMainViewThread.createMainViewThread();
		}
	}
	
	// surface destroyed
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	// MainView onResume
	public void onResume() {
		surfaceOnForeGround = true;
	}
	
	// MainView onPause
	public void onPause() {
		surfaceOnForeGround = false;
	}
	
	// do surface drawing in main thread,(CPU native draw)
	public void doDraw() {
		if (surfaceOnForeGround) {
			// draw canvas
			if(null != mDrawBitmap) {
				// Drawing happens only in the foreground and with a bitmap. A null canvas means
				// the surface cannot be drawn on; returning there also skips unlockCanvasAndPost,
				// which must follow only a successful lock.
				Canvas canvas = mHolder.lockCanvas();
				if (canvas == null) {
									return;
				}
				if (MainActivity.getIsScreenFittable()==true)
				{
					// The matrix is built once and reused, so later view or frame size changes
					// take effect only after freeReference clears it. Every fitted frame still
					// allocates a new scaled bitmap.
					if(null == matrix) {
						matrix = new Matrix();
						setScale();
						matrix.setScale(msx, msy);
					}
					Bitmap resizedbitmap = Bitmap.createBitmap(mDrawBitmap, 0, 0,
							mScrWidth, mScrHeight, matrix, true);
					canvas.drawBitmap(resizedbitmap, 0, 0, null);
				}
				
				else
				{
					canvas.drawBitmap(mDrawBitmap, 0, 0, null);
				}
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	// initialize gl context(EGL)
	public GL10 initGL() {		
	    mEGL = (EGL10)EGLContext.getEGL();
	    
	    mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	    if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
	        throw new RuntimeException("eglGetDisplay failed");
	    }
	    
	    int version[] = new int[2];
	    if(!mEGL.eglInitialize(mEGLDisplay, version)) {
	        throw new RuntimeException("eglInitialize failed");
	    }
	    
	    EGLConfig configs[] = new EGLConfig[1];
	    int num_config[] = new int[1];
        
        // Requests a 5-6-5 color config with a 16-bit depth buffer, matching the RGB_565 frame
        // format.
        int configAttr[] = {
            EGL10.EGL_RED_SIZE,5,
            EGL10.EGL_GREEN_SIZE,6,
            EGL10.EGL_BLUE_SIZE,5,
            EGL10.EGL_DEPTH_SIZE,16,
            EGL10.EGL_NONE
        };
        mEGL.eglChooseConfig(mEGLDisplay, configAttr, configs, 1, num_config);
        mEGLConfig = configs[0];	    
	    
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, null);
        
        // The pbuffer is an offscreen surface of the frame size, so changeScreenOrientation must
        // have set the size first.
        int surattr[] = {
            EGL10.EGL_WIDTH,mScrWidth,			
            EGL10.EGL_HEIGHT,mScrHeight,
            EGL10.EGL_NONE,
            EGL10.EGL_NONE
        };
        
        mEGLPbufSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surattr);
        if(mEGLPbufSurface == null || mEGLPbufSurface == EGL10.EGL_NO_SURFACE){
            int error = mEGL.eglGetError();
            throw new RuntimeException("eglCreatePbufferSurface failed " + error);
        }
        // eglMakeCurrent binds the context to the calling thread, so the returned GL10 must be
        // used from that same thread.
        if(!mEGL.eglMakeCurrent(mEGLDisplay, mEGLPbufSurface , mEGLPbufSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed "+ mEGL.eglGetError());
        }
        return (GL10) mEGLContext.getGL();		
	}
	
	// deinitialize gl context
	public void deinitGL() {
		if (mEGLPbufSurface != null) {
			// The surface is unbound before it is destroyed, then the context and display are
			// released. Each step checks for null and clears its field, so repeated calls do
			// nothing.
			mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	        mEGL.eglDestroySurface(mEGLDisplay, mEGLPbufSurface);
	        mEGLPbufSurface = null;
		}
        if (mEGLContext != null) {
        	mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        	mEGLContext = null;
        }
        if (mEGLDisplay != null) {
        	mEGL.eglTerminate(mEGLDisplay);
        	mEGLDisplay = null;
        }
	}
	
	// get error message
	public static String getErrorString(int error) {
        String s;
        switch(error) {
        case EGL10.EGL_SUCCESS:
            s = "EGL_SUCCESS";
            break;
        case EGL10.EGL_NOT_INITIALIZED:
            s = "EGL_NOT_INITIALIZED";
            break;
        case EGL10.EGL_BAD_ACCESS:
            s = "EGL_BAD_ACCESS";
            break;
        case EGL10.EGL_BAD_ALLOC:
            s = "EGL_BAD_ALLOC";
            break;
        case EGL10.EGL_BAD_ATTRIBUTE:
            s = "EGL_BAD_ATTRIBUTE";
            break;
        case EGL10.EGL_BAD_CONFIG:
            s = "EGL_BAD_CONFIG";
            break;
        case EGL10.EGL_BAD_CONTEXT:
            s = "EGL_BAD_CONTEXT";
            break;
        case EGL10.EGL_BAD_CURRENT_SURFACE:
            s = "EGL_BAD_CURRENT_SURFACE";
            break;
        case EGL10.EGL_BAD_DISPLAY:
            s = "EGL_BAD_DISPLAY";
            break;
        case EGL10.EGL_BAD_MATCH:
            s = "EGL_BAD_MATCH";
            break;
        case EGL10.EGL_BAD_NATIVE_PIXMAP:
            s = "EGL_BAD_NATIVE_PIXMAP";
            break;
        case EGL10.EGL_BAD_NATIVE_WINDOW:
            s = "EGL_BAD_NATIVE_WINDOW";
            break;
        case EGL10.EGL_BAD_PARAMETER:
            s = "EGL_BAD_PARAMETER";
            break;
        case EGL10.EGL_BAD_SURFACE:
            s = "EGL_BAD_SURFACE";
            break;
        default:
            // Codes not listed fall back to hex; for example, 4096 becomes 0x1000.
            s = getHex(error);
        }
        return s;
    }
	
	// get hex string of error
    private static String getHex(int value) {
        return "0x" + Integer.toHexString(value);
    }
}
