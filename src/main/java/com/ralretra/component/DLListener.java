/*
 * Runs a 15-second download speed test on its own thread. It polls a DLTask about once per second
 * for its cumulative completed byte count and shows each one-second difference as a KB/s and Mbps
 * reading on shared MainService widgets. After 15 seconds or a stop click, it asks each of the
 * task's DLThreads to stop. It then takes the peak of all samples and averages those after the
 * first five, and rates the result against the user's contracted bandwidth. It sets closeApp and a
 * reason message from that ratio, from GainComputerInfoService's filter flag and from filtered
 * network-card traffic. Unless the test was stopped, the bandwidth is zero or the ratio is below
 * 0.1, it blocks window closing and hands the figures to a SpeedThread.
 */
package com.ralretra.component;

import com.ralretra.util.DebugUtil;
import com.ralretra.util.QSDownUtils;
import com.ralretra.velocimetry.MainService;
import com.ralretra.webservice.GainComputerInfoService;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DLListener extends Thread {

	DebugUtil logger = DebugUtil.getInstances("qs-DLListener", DLListener.class);

    private DLTask dlTask;
    /**
     * Window listener that is installed while results are processed; it is held in a static field
     * so it can be removed again from the listener list.
     */
    public static WindowAdapter wa = null;
    private boolean stop = false;
    /**
     * Volatile and reset by each new listener. When true, the loop stops the downloads and the end
     * of run shows results but skips reporting.
     */
    public static volatile boolean clickStop = false;
    /**
     * When false, the next poll re-enables jButton1, disables jButton3, shows a failure message
     * and leaves run without computing any results.
     */
    public static boolean exFile = true;

    /**
     * Starts at 1. It becomes 0 when isFilter() is true or the test reaches 90% of the contracted
     * bandwidth, and 1 again with a reason in message when a check fails. It is passed to
     * SpeedThread.
     */
    private int closeApp = 1;
    private String message = "";
    
    /**
     * Set when the user's bandwidth is 0.0; it hides the contracted figure from the result text
     * and prevents the upload.
     */
    private boolean isBandwithZero = false;
    
    /**
     * One KB/s value for each displayed poll; the first five are left out of the average but count
     * toward the peak.
     */
    private List<BigDecimal> resultList = new ArrayList();

    /**
     * Clearing clickStop here keeps a stop request from an earlier test from ending this one on
     * its first poll.
     */
    DLListener(DLTask dlTask) {
        this.dlTask = dlTask;
        clickStop = false;
    }

    public void run() {
        int i = 0;
        BigDecimal totalCompleteTot = null; //总流量
        BigDecimal currentCompleteTot = null; //当前流量
        BigDecimal total5mTot = null; //前5秒的总流量
        long start = System.currentTimeMillis();
        long end = start;
        logger.info("start time :" + start);
        // Besides task completion, the loop ends through the break after a stop, or through the
        // return when exFile is false.
        while (!dlTask.isComplete()) {
            i++;
            String percent = dlTask.getCurPercent();
            end = System.currentTimeMillis();
            // During the first 15 s, the first pass stores the cumulative count. Later passes turn
            // currentCompleteTot into the bytes added since the previous poll, while
            // totalCompleteTot keeps the running cumulative count.
            if ((end - start) <= 15000) {
                if (currentCompleteTot == null) {
                    currentCompleteTot = new BigDecimal(dlTask.getCompletedTot());
                    totalCompleteTot = currentCompleteTot;
                } else {
                    BigDecimal tmp = new BigDecimal(dlTask.getCompletedTot());
                    currentCompleteTot = tmp.subtract(totalCompleteTot);
                    totalCompleteTot = tmp;
                }
            }
            // total5mTot ends up as the cumulative count at the last poll inside the first 5 s;
            // subtracting it later drops the warm-up traffic.
            if ((end - start) <= 5000) {
                total5mTot = totalCompleteTot;
            }
            // Stopping is requested here, but the loop only exits at the break below, so one more
            // sample is displayed first.
            if ((end - start) > 15000 || clickStop) {
                logger.info("15s Time reached.");
                DLThread[] runs = dlTask.getDlThreads();
                for (int i1 = 0; i1 < runs.length; i1++) {
                    runs[i1].setStopRun(true);
                }
                stop = true;
            }
            if (!exFile) {
                MainService.jButton1.setEnabled(true);
                MainService.jButton3.setEnabled(false);
                MainService.jLabel7.setText("<html><font color=red>很抱歉,下载测速文件失败!</font></html>");
                return;
            }
            // Display and sampling begin after more than one second, so the first pass, at about
            // zero elapsed time, shows nothing.
            if ((end - start) > 1000) {
                // Bytes per poll divided by 1024, rounded half-even to 2 decimals, give KB/s; for
                // example, 1310720 bytes becomes 1280.00.
                BigDecimal currentSpeed = currentCompleteTot.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_EVEN);
                String result = "Speed :" + currentSpeed + "k/s " + "  " + percent + "% completed. Spend time:" + (end - start) / 1000 + "s";
                System.out.println(result);
                resultList.add(currentSpeed);
                // For example, 1280 KB/s × 8 / 1024 gives 10.0 Mbps.
                float panDou = currentSpeed.floatValue() * 8 / 1024;  //将K转成兆
                String panStr = String.valueOf(panDou);
                // Truncates to two decimals, so "9.765625" becomes "9.76". For "10.0", the index
                // plus 3 runs past the end and throws, and the fallback keeps "10.0".
                try {
                	panStr = panStr.substring(0, panStr.indexOf(".") + 3);
                } catch (StringIndexOutOfBoundsException ex) {
                    panStr = panStr.substring(0, panStr.indexOf(".") + 2);
                }
                MainService.testSpeed0.setValue(panStr);
                MainService.testSpeed0.validate();
                MainService.testSpeed0.repaint();
                logger.info(result);
                MainService.jLabel7.setText("<html><font color='rgb(0, 70, 253)'>正在测试下行速率，当前速率为：</font><font color=red>" + currentSpeed + "KB/s</font><font color='rgb(0, 70, 253)'>，测试时间为15秒.</font></html>");
                long spendtime = (end - start) / 1000;
                // Elapsed seconds as a percentage of 15, using integer division; for example, 6 s
                // gives 40.
                int value = Long.valueOf(spendtime * 100 / 15).intValue();
                System.out.println("progress bar value : " + value);
                MainService.jProgressBar0.setValue(value);
                
                MainService.jProgressBar0.repaint();
                // Breaking only after the display step lets the final sample reach the screen
                // before the loop exits.
                if (stop) {
                    break;
                }
            }
            try {
                // An interrupt is logged and rethrown, which ends the thread without any result
                // processing.
                sleep(1000);
            } catch (InterruptedException ex) {
            	logger.error(ex);
                throw new RuntimeException(ex);
            }
        }
        System.out.println("dlTask.isComplete():" + dlTask.isComplete()); 
        // Whole seconds since the start are stored on the task and formatted for the log.
        int costTime = (int) ((System.currentTimeMillis() - start) / 1000);
        dlTask.setCostTime(costTime);
        String time = QSDownUtils.changeSecToHMS(costTime);
        logger.info("Download finished. " + time);
        float max = 0;
        float total = 0;
        float average = 0;
        System.out.println("resultList size:"+resultList);
        // The peak is taken over every sample; the total only adds samples from index 5 on.
        for (int i1 = 0; i1 < resultList.size(); i1++) { // 取最大值，并累计5秒之后的速率
            float tmp = resultList.get(i1).floatValue();
            if (max < tmp) {
                max = tmp;
            }
            if (i1 >= 5) {
                total += tmp;
            }
        }
        // Five or fewer samples give an average of 0, which leads to the "unknown" branch. With 15
        // samples, the total of the last 10 is divided by 10.
        if (resultList.size() <= 5) {
        	average = 0;
        } else {
            int size = resultList.size() - 5;
            average = new BigDecimal(total).divide(new BigDecimal(size), 2, BigDecimal.ROUND_HALF_EVEN).floatValue();
        }
        String valueStr = "很好";
        double bandwith = MainService.userInfo.getBandwidth();
        double oraSpeed ;
        // A zero bandwidth falls back to 10.0 Mbps for the ratios below, and isBandwithZero hides
        // it and blocks the upload.
        if (bandwith == 0.0) {
        	oraSpeed = 10.0;
        	isBandwithZero = true;
        }
        else{
        	oraSpeed = bandwith;
        }
        // 测试带宽计算
        double testSpeed = (average * 8 / (double) 1024);
        boolean flag = false;
        // A zero average shows unknown results and the peak, resets the prompt and progress bar,
        // and returns before anything is reported.
        if (average == 0) {
        	MainService.testSpeed0.setValue("0");
            MainService.testSpeed0.validate();
            MainService.testSpeed0.repaint();
            logger.info("平均速率: 未知  峰值速率:" + max + "k/s");
            String bandwidthStr = "  ";
        	if(!isBandwithZero){ //如果签约带宽为0，则消息提示中不输出签约带宽
        		bandwidthStr = oraSpeed+"Mbps";
        	}
        	MainService.jLabel11.setText(
        			"<html><font color='rgb(0, 100, 253)'>测试结果：测速被终止,您的签约带宽为:</font><font color=red>" +  bandwidthStr
                    + "</font><font color='rgb(0, 100, 253)'>," +
                    "本次下载速率为:" + "</font><font color=red>未知</font><font color='rgb(0, 100, 253)'>," + "峰值速率为:</font><font color=red>" + max +
                    "KB/s</font><font color='rgb(0, 100, 253)'>," +
                    "测试带宽为：" + "</font><font color=red>未知</font><font color='rgb(0, 100, 253)'>," +
                    "您的测试结果: </font><font color=red>未知</font></html>");
        	MainService.jLabel7.setText("<html><font color='rgb(0, 100, 253)'>点击'测速'按钮开始测速</font></html>");
            MainService.jProgressBar0.setValue(0);
            MainService.jProgressBar0.repaint();
            return;
        } else {
        	float panDou = average * 8 / 1024;  //将K转成兆
        	String panStr = String.valueOf(panDou);
        	try {
        		panStr = panStr.substring(0, panStr.indexOf(".") + 3);
            } catch (StringIndexOutOfBoundsException ex) {
            	panStr = panStr.substring(0, panStr.indexOf(".") + 2);
            }
        	MainService.testSpeed0.setValue(panStr);
            MainService.testSpeed0.validate();
            MainService.testSpeed0.repaint();
            if (!isBandwithZero) {
            	// For example, 8 Mbps measured against a 10 Mbps contract gives 0.8, the middle
            	// rating. A ratio below 0.1 leaves the initial rating unchanged.
            	double res = testSpeed / oraSpeed;
                if (res > 0.8) {
                    valueStr = "很好";
                } else if (res >= 0.6 && res <= 0.8) {
                    valueStr = "一般";
                } else if (res < 0.6 && res >= 0.1) {
                    valueStr = "不理想";
                }
                logger.info("测速结束,您的签约带宽为:" + oraSpeed + "Mbps,本次下载的平均速率为:"
                        + average + "KB/s," + "峰值速率:" + max + "KB/s," + "您的测试结果 " + " 很好");
                List<FlowFilter> filterList = GainComputerInfoService.netFlowInfo(); //获取本地已过滤的流量信息
                // isFilter() true sets closeApp to 0, which allows submission; false sets it to 1.
                closeApp = GainComputerInfoService.isFilter()?0:1;  //如果过滤数据，允许提交数据
                // Bytes downloaded after the first 5 s, converted to KB for the traffic
                // comparison.
                BigDecimal sendSize = totalCompleteTot.subtract(total5mTot); //剔除前5秒的流量
                BigDecimal totaldownload = sendSize.divide(new BigDecimal(1024)); //下载流量
                logger.info("totalDownload:" + totaldownload);
                double percent = (panDou / oraSpeed);
                logger.info("测试宽带/签约宽带：" + percent);
                // A ratio of 0.9 or more allows submission outright. A ratio from 0.1 to 0.9
                // depends on the filter flag and the traffic check. Below 0.1, flag is set, which
                // shows a retry message and skips the upload.
                if (percent >= 0.9) {
                    closeApp = 0;
                    message = "";
                } else if (percent < 0.9 && percent >= 0.1) {
                    if (closeApp == 0) {  //当允许提交前提下，比较下载流量与网卡流量
                        // Traffic is compared only when exactly one filter entry exists. Otherwise
                        // closeApp stays 0 and message stays empty. A difference of 100 KB or less
                        // keeps submission allowed.
                        if (filterList!=null && filterList.size() == 1) {
                            float filteredFlow = Integer.parseInt(filterList.get(0).getFilteredflow());
                            BigDecimal flow = new BigDecimal(filteredFlow).divide(new BigDecimal(1024));
                            logger.info("下载流量与网卡流量差值：" + Math.abs(totaldownload.floatValue() - flow.floatValue()) + "KB");
                            if (Math.abs(totaldownload.floatValue() - flow.floatValue()) <= 100) {
                                closeApp = 0;
                                message = "";
                            } else {
                                closeApp = 1;
                                message = "下载流量与经过网卡流量差值大于100KB";
                            }
                        }
                    } else {
                        closeApp = 1;
                        message = "有下载应用程序开启";
                    }
                } else {
                    flag = true;
                }
                // An empty message with no flag shows the plain result. A message adds the reason
                // to the result. A set flag replaces the result with a poor-network notice.
                if (("".equals(message)) && !flag) {
                    MainService.jLabel11.setText(
                            "<html><font color='rgb(0, 100, 253)'>测试结果：您的签约带宽为:</font><font color=red>" + oraSpeed
                            + "Mbps</font><font color='rgb(0, 100, 253)'>," +
                            "本次下载速率为:" + "</font><font color=red>" + average + "KB/s</font><font color='rgb(0, 100, 253)'>," +
                            "峰值速率为:</font><font color=red>" + max + "KB/s</font><font color='rgb(0, 100, 253)'>," +
                            "测试带宽为:</font><font color=red>" + panStr + "Mbps</font><font color='rgb(0, 100, 253)'>," +
                            "您的测试结果:</font><font color=red>" + valueStr + "</font></html>");
                } else {
                    if (!flag) {
                        MainService.jLabel11.setText(
                                "<html><font color='rgb(0, 100, 253)'>测试结果：您的签约带宽为:</font><font color=red>" + oraSpeed
                                + "Mbps</font><font color='rgb(0, 100, 253)'>," +
                                "本次下载速率为:" + "</font><font color=red>" + average + "KB/s</font><font color='rgb(0, 100, 253)'>," +
                                "峰值速率为:</font><font color=red>" + max + "KB/s</font><font color='rgb(0, 100, 253)'>," +
                                "测试带宽为:</font><font color=red>" + panStr + "Mbps</font><font color='rgb(0, 100, 253)'>," +
                                "您的测试结果:</font><font color=red>" + valueStr + "</font><font color='rgb(0, 100, 253)'>," +
                                "测试结果不理想原因:</font><font color=red>" + message + "</font></html>");                    	
                    } else {
                        MainService.jLabel11.setText(
                                "<html><font color='rgb(0, 100, 253)'>测试结果：</font><font color=red>当前网络状况不佳，请稍再试</font></html>");
                    }
                }
            } else { // 如果签约带宽为0，则只显示测试带宽
            	MainService.jLabel11.setText("<html><font color='rgb(0, 100, 253)'>测试结果：测试带宽为:</font><font color=red>" + panStr + "Mbps</font></html>");
            }
        }
        // After a stop click, the results stay on screen, but the progress bar resets and nothing
        // is reported.
        if (clickStop) {
            MainService.jProgressBar0.setValue(0);
            MainService.jProgressBar0.repaint();
            System.out.println("测速被终止，不会上报数据。");
            return;
        }
        
        MainService.jLabel7.setText("<html><font color=red>请稍后，正在处理测速数据...</font></html>");
        // While data is processed, a close attempt shows a dialog and switches the frame to
        // DO_NOTHING_ON_CLOSE.
        wa = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	JOptionPane.showMessageDialog(null,"正在连接服务器,请勿退出,谢谢!");
            	MainService.testSwing.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            }
        };
        MainService.testSwing.addWindowListener(wa);
        MainService.jButton3.setEnabled(false);
        MainService.jButton2.setEnabled(false);
        BigDecimal sendSize = totalCompleteTot.subtract(total5mTot);//剔除前5秒的流量
        // KB transferred over the 10 s after warm-up, divided by 10 to give KB/s; here it is only
        // logged.
        float sendAverage = sendSize
                .divide(new BigDecimal(1024))
                .divide(new BigDecimal(10)).floatValue(); // 发送数据的平均值，15s测试去掉前5s，所以 除以10
        logger.info("avg:" + new BigDecimal(sendAverage));
        logger.info("sendSize:" + sendSize);
        // SpeedThread receives the start time, the last poll time, the post-warm-up byte count,
        // the average, the peak, closeApp and message. Otherwise the buttons are re-enabled, the
        // close listener is removed and EXIT_ON_CLOSE is restored.
        if (!isBandwithZero && !flag) { // 不是带宽为0，进行数据上传，同时返回测速数据
            new SpeedThread(start, end,sendSize,average,max,closeApp,message).start();
        } else {
            MainService.jLabel7.setText("<html><font color='rgb(0, 100, 253)'>点击'测速'按钮开始测速</font></html>");
            MainService.jButton1.setEnabled(true);
            MainService.jButton2.setEnabled(true);
            if (wa !=null) {
                MainService.testSwing.removeWindowListener(wa);
            }
            MainService.testSwing.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
    }
}
