/*
 * Text view that, once its root view is set, resizes itself to one pixel taller than that root on
 * the next global layout. Every constructor registers the listener, which recomputes only while
 * the flag is set and then clears it; SetReCountHeight(true) arms it for one more resize.
 */
package tool.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tool.com.MyLog;

public class ScrollButtomView extends TextView {

	private View m_RootParentView = null;
	private boolean m_IsReCountHeight = true;
	
	public ScrollButtomView(Context context) {
		super(context);
		addOnGlobalLayoutListener();		
	}
	
	public ScrollButtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnGlobalLayoutListener();
    }
	
	public ScrollButtomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnGlobalLayoutListener();
    }
	
	//添加全局布局监听
    private void addOnGlobalLayoutListener() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				if( m_IsReCountHeight && m_RootParentView != null ){
					ReCountHeight();
					// Clearing the flag matters because setLayoutParams triggers another layout
					// pass, which would otherwise call ReCountHeight again on every pass.
					m_IsReCountHeight = false;
				}
			}
        }
        );
    }
	
	public void SetRootParentView( View RootParentView ){
		m_RootParentView = RootParentView; 
	}
	
	public void SetReCountHeight( boolean IsReCount ){
		m_IsReCountHeight = IsReCount; 
	}

	
	private void ReCountHeight(){
		MyLog.log("addOnGlobalLayoutListener onGlobalLayout", MyLog.I);
		
		// The cast requires the parent to be a RelativeLayout. Example: a root height of 800 gives
		// this view a height of 801.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
		
        //获取根视图的高度
        int height = m_RootParentView.getHeight();
        //本视图高度比根视图高1像素
        layoutParams.height = height + 1;
        setLayoutParams(layoutParams);	
	}
}
