/*
 * Draws a line chart of three per-day word counts across the days returned by
 * GetLastDaySeconds(14), read from the database. GetChartView first runs InitData to fill
 * m_xValues and m_yValues with one x array and one y array per series. It then builds the dataset,
 * the renderer with its day labels, and the axis settings; all of these read those lists, so
 * InitData must run first. The static ReCountFamiliarityLog separately has the database helper
 * rebuild the stored record for each listed day except the last.
 */
package tool.english_study_tool.count;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tool.com.MyException;
import tool.com.MyLog;
import tool.com.ProjectCommon;

public class DailyFamiliarityChart {
	private String m_TopTitle = "";
	private String m_XTitle = "";
	private String m_YTitle = "";
	/**
	 * Series names. Their count sets how many series buildDataset reads, so it must not exceed the
	 * three arrays InitData creates.
	 */
	private String[] m_ChartTitles = { "记忆持久超过30天单词数" , "记忆持久超过60天单词数", "记忆持久超过90天单词数"};
	private Context m_MyContext;
	/**
	 * The color and point style at index i style series i, in the same order as m_ChartTitles.
	 */
	private int[] m_Colors = { Color.rgb(102, 204, 153), Color.RED, Color.BLUE };
	private PointStyle[] m_PointStyles = { PointStyle.DIAMOND, PointStyle.CIRCLE, PointStyle.SQUARE };
	private List<double[]> m_xValues = new ArrayList<double[]>();
	private List<double[]> m_yValues = new ArrayList<double[]>();
	public DailyFamiliarityChart(Context context) {
		m_MyContext = context;
	}
	
    /**
     * Clears and refills both lists inside one transaction. X values are plain indices 0 to n-1,
     * not timestamps, and the last index is today. Days before the first study day get 0 in every
     * series, and so does every day when GetFirstStudyDay returns 0. The transaction is marked
     * successful only after every day is read. EndTransaction runs in finally either way, and a
     * failure leaves the lists partly filled.
     */
    public void InitData(Context context) throws MyException.MyDBException {
    	m_xValues.clear();
    	m_yValues.clear();
        
        ProjectCommon pCommon = ProjectCommon.shared(context);
        pCommon.m_DBHelper.BeginTransaction();
        try {
        long FirstDaySeconds = pCommon.m_DBHelper.GetFirstStudyDay();//第一次学习的日期,没有的话会置0
        long[] Last14DaysSeconds = pCommon.GetLastDaySeconds(14);//近14天的秒数值数组
        long tempdayseconds;
        int LastDayNum = Last14DaysSeconds.length;//近14天的天数
        
        for (int i = 0; i < 3; ++i)
        {
        	m_xValues.add(new double[LastDayNum]);
        	m_yValues.add(new double[LastDayNum]);
        }

            for (int i = 0; i < LastDayNum; ++i) {
            	tempdayseconds = Last14DaysSeconds[i];
            	
            	m_xValues.get(0)[i] = i;
            	m_xValues.get(1)[i] = i;
            	m_xValues.get(2)[i] = i;
            	
            	// Today's counts come from GetTodayFamiliarityLog and earlier days from
            	// GetFamiliarityLog. Both results are read at indices 0 to 2, so each must return
            	// at least three values.
            	if (i == LastDayNum - 1) {//今天的返回当前的记忆持久度数组值
	            	if (FirstDaySeconds != 0 && tempdayseconds >= FirstDaySeconds) {
	            		int[] tempres = pCommon.m_DBHelper.GetTodayFamiliarityLog(tempdayseconds);
	            		m_yValues.get(0)[i] = tempres[0];
	            		m_yValues.get(1)[i] = tempres[1];
	            		m_yValues.get(2)[i] = tempres[2];
	            	}
	            	else {
	            		m_yValues.get(0)[i] = 0;
	            		m_yValues.get(1)[i] = 0;
	            		m_yValues.get(2)[i] = 0;
	            	}
            	}
            	else {
	            	if (FirstDaySeconds != 0 && tempdayseconds >= FirstDaySeconds) {
	            		int[] tempres = pCommon.m_DBHelper.GetFamiliarityLog(tempdayseconds);
	            		m_yValues.get(0)[i] = tempres[0];
	            		m_yValues.get(1)[i] = tempres[1];
	            		m_yValues.get(2)[i] = tempres[2];
	            	}
	            	else {
	            		m_yValues.get(0)[i] = 0;
	            		m_yValues.get(1)[i] = 0;
	            		m_yValues.get(2)[i] = 0;
	            	}
            	}
            }
            
            pCommon.m_DBHelper.SetTransactionSuccessful();
        } catch (MyException.MyDBException e) {
            throw e;
        } finally {
        	pCommon.m_DBHelper.EndTransaction();
        }
    }

    /**
     * Has the helper rebuild the record for each listed day from the first study day on, skipping
     * the last entry, today. If the helper is missing it is initialized before the transaction
     * opens. Unlike InitData, the day test does not check for a FirstDaySeconds of 0, so in that
     * case every earlier day is rebuilt. Any exception is logged and swallowed, and the
     * transaction then ends without being marked successful.
     */
    public static void ReCountFamiliarityLog(Context context) {//重建近几天的记忆持久度记录
        ProjectCommon pCommon = ProjectCommon.shared(context);
        long[] Last14DaysSeconds = pCommon.GetLastDaySeconds(14);//近14天的秒数值数组
        int DaysNum = Last14DaysSeconds.length;//近14天的天数
        
        if (pCommon.m_DBHelper == null)
        {
        	pCommon.Init();
        }
        
        pCommon.m_DBHelper.BeginTransaction();
        try {
        long FirstDaySeconds = pCommon.m_DBHelper.GetFirstStudyDay();//第一次学习的日期,没有的话会置0
	        for (int i = 0; i < DaysNum - 1; ++i) {//最后一个为今天，不需要构建
	        	if (Last14DaysSeconds[i] >= FirstDaySeconds) {
	        		pCommon.m_DBHelper.ReCountFamiliarityLog(Last14DaysSeconds[i]);
	        	}
	        }
	        pCommon.m_DBHelper.SetTransactionSuccessful();
        }
		catch (Exception e) {
			MyLog.ExceptionLog(e);
		}
		finally {
			pCommon.m_DBHelper.EndTransaction();
		}
    }
    
    /**
     * Returns null, after logging, if loading fails. With 14 days the x indices run 0 to 13, so
     * TodayX is 13. The visible window is then 5 to 15 and panning is limited to -6 to 19. A
     * largest count of 60 puts the top of the y axis at 70.
     */
    public View GetChartView() {
    	try {
    		InitData(m_MyContext);
		} catch (Exception e) {
			MyLog.ExceptionLog(e);
			return null;
		}
	    
		XYMultipleSeriesDataset dataset = buildDataset();

	    XYMultipleSeriesRenderer renderer = buildRenderer();
	    double minX = GetMinXValue();
	    double maxX = GetMaxXValue();
	    double TodayX = GetTodayXValue();
	    double minY = GetMinYValue();
	    double maxY = GetMaxYValue();
	    setChartSettings(renderer, m_TopTitle, 
	    		m_XTitle, m_YTitle, 
	    		TodayX - 8, TodayX + 2, minY, maxY + maxY / 6, minX - 6, maxX + 6,
	    		Color.BLACK, Color.BLACK);

	    return ChartFactory.getLineChartView(m_MyContext, dataset, renderer);
    }
    
    /**
     * Starts from 0, so the result is never below 0.
     */
    protected double GetMaxYValue() {
    	double MaxY = 0;
    	for (int i = 0; i < m_yValues.size(); ++i) {
    		for (int k = 0; k < m_yValues.get(i).length; ++k) {
    			if (m_yValues.get(i)[k] > MaxY) {
    				MaxY = m_yValues.get(i)[k];
    			}
    		}
    	}
    	return MaxY;
    }
    
    protected double GetMinYValue() {
    	double MinY = 0;
    	for (int i = 0; i < m_yValues.size(); ++i) {
    		for (int k = 0; k < m_yValues.get(i).length; ++k) {
    			if (m_yValues.get(i)[k] < MinY) {
    				MinY = m_yValues.get(i)[k];
    			}
    		}
    	}
    	return MinY;
    }
    
    /**
     * The last x of the first series, index n-1, which is today.
     */
    protected double GetTodayXValue() {
    	return m_xValues.get(0)[m_xValues.get(0).length - 1];
    }
    
    /**
     * Like the y helpers, the x helpers start at 0, so the span they report always includes 0.
     */
    protected double GetMaxXValue() {
    	double MaxX = 0;
    	for (int i = 0; i < m_xValues.size(); ++i) {
    		for (int k = 0; k < m_xValues.get(i).length; ++k) {
    			if (m_xValues.get(i)[k] > MaxX) {
    				MaxX = m_xValues.get(i)[k];
    			}
    		}
    	}
    	return MaxX;
    }
    
    protected double GetMinXValue() {
    	double MinX = 0;
    	for (int i = 0; i < m_xValues.size(); ++i) {
    		for (int k = 0; k < m_xValues.get(i).length; ++k) {
    			if (m_xValues.get(i)[k] < MinX) {
    				MinX = m_xValues.get(i)[k];
    			}
    		}
    	}
    	return MinX;
    }

    /**
     * Pairs x[k] with y[k] for each series, in title order.
     */
    protected XYMultipleSeriesDataset buildDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        int length = m_ChartTitles.length;
        
        for (int i = 0; i < length; i++) {
          XYSeries series = new XYSeries(m_ChartTitles[i]);
          double[] xV = m_xValues.get(i);
          double[] yV = m_yValues.get(i);
          int seriesLength = xV.length;
          for (int k = 0; k < seriesLength; k++) {
            series.add(xV[k], yV[k]);
          }
          dataset.addSeries(series);
        }
        return dataset;
    }
    
    protected XYMultipleSeriesRenderer buildRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        
        int length = m_Colors.length;
        
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(m_Colors[i]);
            r.setPointStyle(m_PointStyles[i]);
            r.setFillPoints(true);
            renderer.addSeriesRenderer(r);
        }
        
        // Labels every whole x from minX to maxX by its distance from today: 0 is today, 1 is
        // yesterday, 2 is the day before, and larger gaps get a day count. Negative distances get
        // future-day labels. With TodayX at 13, x = 0 is labeled "13天前".
        double minX = GetMinXValue();
	    double maxX = GetMaxXValue();
        double TodayX = GetTodayXValue();
        int dist = 0;
        for (double i = minX; i <= maxX; i += 1)
        {
        	dist = (int)(TodayX - i);
        	if (dist == 0)
        	{
        		renderer.addXTextLabel(i, "今天");
        	}
        	else if (dist > 0)
        	{
        		if (dist == 1)
        		{
        			renderer.addXTextLabel(i, "昨天");
        		}
        		else if (dist == 2)
        		{
        			renderer.addXTextLabel(i, "前天");
        		}
        		else {
        			renderer.addXTextLabel(i, dist + "天前");
        		}
        	}
        	else {
        		dist = Math.abs(dist);
        		if (dist == 1)
        		{
        			renderer.addXTextLabel(i, "明天");
        		}
        		else if (dist == 2)
        		{
        			renderer.addXTextLabel(i, "后天");
        		}
        		else {
        			renderer.addXTextLabel(i, dist + "天后");
        		}
        	}
        }
        
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String topTitle, 
    		String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax, double xPanMin, double xPanMax,
    		int axesColor, int labelsColor) {
    	renderer.setChartTitle(topTitle);
    	renderer.setXTitle(xTitle);
    	renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        // When every count is 0, yMax equals yMin, so the axis maximum is raised to yMin + 1 to
        // keep a nonzero range.
        renderer.setYAxisMax(yMax > yMin ? yMax : yMin + 1);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
        
        // Margins run top, left, bottom, right. Left and bottom are given in dp and converted with
        // dip2px; top and right are a raw 15.
        renderer.setMargins(new int[] {15, ProjectCommon.shared(m_MyContext).dip2px(35), ProjectCommon.shared(m_MyContext).dip2px(40), 15});
        
        renderer.setShowGrid(true);
        // Panning is horizontal only, while zooming is vertical only.
        renderer.setPanEnabled(true, false);
        renderer.setXLabels(0);//主动丢掉自带的X轴刻度
        renderer.setShowCustomTextGrid(true);
        renderer.setYLabels(10);
        renderer.setPointSize(3);
        renderer.setLabelsTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
        renderer.setXLabelsAngle(45);
        renderer.setPanLimits(new double[]{xPanMin, xPanMax, yMin, yMax});
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setApplyBackgroundColor(true);
        renderer.setZoomEnabled(false, true);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setLegendTextSize(ProjectCommon.shared(m_MyContext).sp2px(12));
    }
}
