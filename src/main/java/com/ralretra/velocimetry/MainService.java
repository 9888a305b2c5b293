/*
 * Runs a Swing desktop client that leads the user through a fixed sequence of screens inside one
 * frame. The screens are a start screen with the system environment, a license agreement, a
 * server-side user check, an optional list of local conditions that may affect results, and a
 * speed test screen with a progress bar and gauge. Each screen change clears the content pane,
 * swaps the background image on the lowest layer of the layered pane, and adds components that are
 * mostly built once and cached in fields. All button clicks reach one inner listener class, which
 * branches on the event source. The public IP lookup and the user check run on plain threads that
 * pass results back through static fields and the volatile waitfor flag.
 */
package com.ralretra.velocimetry;

import com.ralretra.component.CpuAndMemoryUseInfo;
import com.ralretra.component.DLListener;
import com.ralretra.component.EffectSpeedProcessInfo;
import com.ralretra.component.LocalNetworkIpAndMac;
import com.ralretra.component.ProcessUseInfo;
import com.ralretra.component.QSEngine;
import com.ralretra.util.ClientVersionUtil;
import com.ralretra.util.DebugUtil;
import com.ralretra.util.OpenUrlWithBrowserUtil;
import com.ralretra.webservice.GainComputerInfoService;
import com.ralretra.webservice.UserInfo;
import com.ralretra.webservice.WsUserClient;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;

import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

/**
 * The frame is the client's only window. Static fields such as testSwing, jProgressBar0, jLabel7,
 * jLabel11 and testSpeed0 hold single shared instances, so the constructor's screen and the
 * listener's screen swaps all work on the same components. Most get methods build their component
 * only while the field is null and return the cached one afterwards. A screen revisited through a
 * back button therefore shows the same widgets, with their last text and state, rather than fresh
 * copies.
 */
public class MainService extends JFrame
{

    public static final long serialVersionUID = 1L;

    /**
     * The running frame, set in the constructor and again in main. The listener and the screen
     * methods reach the content pane and the layered pane through it.
     */
    public static MainService testSwing;

    /**
     * Handshake between the two threads started by the agree button. It is 0 while the user lookup
     * is still running, 1 once the lookup returned, and 2 when it threw. Being volatile, a value
     * written by the lookup thread is seen by the polling thread. It is set back to 0 before every
     * new lookup.
     */
    public volatile int waitfor = 0;

    public JScrollPane jScrollPane0;

    /**
     * Static progress bar on the speed test screen; getJProgressBar0 gives it a range of 0 to 100.
     */
    public static JProgressBar jProgressBar0;

    /**
     * Public IP of this client. The empty string means the lookup has not finished yet, "error"
     * means it failed with no address, and any other value is what the web service returned. It is
     * sent, together with port, to the user lookup.
     */
    public static String ipaddr = "";

    /**
     * Port reported by the web service with the public IP. It stays empty if the lookup throws
     * before it is assigned.
     */
    public static String port = "";

    /**
     * Result of the server-side user check, null until the agree button's lookup thread stores it.
     * getJLabel3 and getTestSpeed0 read its bandwidth, and the result screen reads its success
     * flag, test permission and error message.
     */
    public static UserInfo userInfo = null;

    public ImageIcon icon;

    public JButton jButton0;

    /**
     * Start button on the speed test screen. It is static, like jButton2 and jButton3, and its
     * handler disables it while enabling the stop button.
     */
    public static JButton jButton1;

    public static JButton jButton2;

    /**
     * Stop button, created disabled. The start handler enables it, and its own click disables it
     * again and re-enables start.
     */
    public static JButton jButton3;

    public JButton jButton4;

    public JButton jButton5;

    public JButton jButton6;

    public JButton jButton7;// 用户信息不符合检测时返回按钮

    /**
     * Continue button on the conditions screen built by showSpeedTestEffect; its click opens
     * startSpeedTest. It uses the same images as jButton6 but is a separate instance, so the
     * listener can tell which screen the click came from.
     */
    public JButton testSpeedGoOnButton;

    public JTextField jTextField0;

    public JTable jTable1;

    public JTable jTable3;

    public JTextArea jTextArea0;

    public JTextArea jTextArea1;

    public JScrollPane jScrollPane1;

    public JScrollPane jScrollPane3;

    public JScrollPane jScrollPane4;

    public JScrollPane jScrollPane5;

    /**
     * Table of LAN IP and MAC pairs, built once by getIpListScrollPane.
     */
    private JScrollPane ipListScrollPane;

    /**
     * Table of running processes that matched the search map, built once by getAppScrollPane.
     */
    private JScrollPane appScrollPane;

    /**
     * Table of per-process CPU and memory use, built once by getCpuUseScrollPane.
     */
    private JScrollPane cpuUseScrollPane;

    public JLabel jLabel9;

    public JLabel jLabel10;

    public JLabel jLabel0;

    public JLabel jLabel1;

    public JLabel jLabel2;

    public JLabel jLabel3;

    public JLabel jLabel4;

    public JLabel jLabel5;

    public JLabel jLabel6;

    private JLabel speedEffectLabel;// 测试前提示

    /**
     * Status line above the progress bar. It starts with a prompt to press the test button and is
     * replaced with a preparing message when a test starts.
     */
    public static JLabel jLabel7;

    public JLabel jLabel8;

    /**
     * Result line under the progress bar. It is reset to the "unknown" text each time a test
     * starts.
     */
    public static JLabel jLabel11;

    /**
     * Gauge on the speed test screen. It stays null until getTestSpeed0 runs with a user already
     * fetched.
     */
    public static TestSpeed testSpeed0;

    public JLabel jLabel13;

    public JLabel jLabel12;

    public JLabel jLabel14;// 正在检测用户信息

    public JLabel jLabel15;

    /**
     * Operating system name, read from the os.name system property by a thread in getJLabel12. It
     * appears in jLabel12's text and selects the layout variant in getJLabel5.
     */
    private static String osName;

    /**
     * Logger for this class, used to record the fetched user info.
     */
    private static DebugUtil logger = DebugUtil
            .getInstances("kdcs-MainService", MainService.class);

    /**
     * Stores this instance in testSwing before building the start screen, so the static field is
     * set by the time any listener uses it.
     */
    public MainService()
    {
        testSwing = this;
        this.initComponents();
    }

    /**
     * Builds the start screen from the start button, the test notes and the system environment
     * label. JFrame forwards setLayout and add to its content pane, so this layout and these
     * components live on the same pane that the listener later clears with removeAll. The 830 by
     * 484 size set here is copied into the content pane's preferred size in main before pack.
     */
    private void initComponents()
    {
        this.setLayout(new GroupLayout());
        this.add(getJButton0(), new Constraints(new Leading(372, 125, 10, 10),
                new Leading(228, 50, 10, 10)));
        this.add(getJLabel13(), new Constraints(new Leading(430, 379, 10, 10),
                new Leading(278, 156, 10, 10)));
        this.add(getJLabel12(), new Constraints(new Leading(153, 338, 10, 10),
                new Leading(278, 107, 10, 10)));
        this.setSize(830, 484);
    }

    /**
     * This method initializes jLabel12
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel12()
    {
        // Only the first call starts the IP lookup. Once ipaddr holds an address or "error", a
        // return to the start screen reuses the stored value and starts no new request.
        if (ipaddr.equals(""))
        {
            // Runs the public IP and port lookup off the calling thread; on the first call that
            // thread is the event dispatch thread, because main builds the frame inside
            // invokeLater.
            new Thread() {
                public void run()
                {
                    try
                    {
                        ipaddr = new WsUserClient().getPublicIp();// 获取外网IP
                        port = new WsUserClient().getPublicPort();// 获取外网IP的端口
                    }
                    catch (Exception e)
                    {
                        // A failure keeps any IP already stored and writes "error" only when none
                        // arrived. For example, if the IP arrives but the port request throws, the
                        // label still shows the IP and port stays empty.
                        if (ipaddr.equals(""))
                            ipaddr = "error";
                        e.printStackTrace();
                    }
                    System.out.println("ipaddr: " + ipaddr);
                    System.out.println("port: " + port);
                    // The label is updated only if the second thread has already created it. If
                    // this thread finishes first, that thread reads the finished ipaddr instead.
                    // Both check and write under the same lock, so either order ends with the ip
                    // shown.
                    synchronized (MainService.class)
                    {
                        if (!ipaddr.equals("") && jLabel12 != null)
                        {
                            // Two texts are possible: a red failure note when the lookup produced
                            // no address, otherwise the fetched address next to the OS name.
                            if (ipaddr.equals("error"))
                                jLabel12
                                        .setText("<html><table><tr align='center'><font color=blue>系统环境</font></tr><tr>操作系统："
                                                + osName
                                                + "</tr>"
                                                + "<tr>用户IP：<font color=red>获取失败</font></tr></table></html>");
                            else
                                jLabel12
                                        .setText("<html><table><tr align='center'><font color=blue>系统环境</font></tr><tr>操作系统："
                                                + osName
                                                + "</tr>"
                                                + "<tr>用户IP："
                                                + ipaddr
                                                + "</tr></table></html>");
                        }
                    }
                }
            }.start();
        }

        // Creates the label on a second thread while the calling thread waits below. If jLabel12
        // already exists from an earlier visit to the start screen, this thread only reads osName
        // again and changes nothing else.
        new Thread() {
            public void run()
            {
                // osName is set here before any label text uses it. getJLabel5 also reads it, and
                // it only runs after this method has returned.
                osName = System.getProperties().getProperty("os.name");
                synchronized (MainService.class)
                {
                    if (jLabel12 == null)
                    {
                        jLabel12 = new JLabel();
                        // If the IP lookup has not finished yet, the label shows a "fetching" note
                        // in red. The first thread replaces it once the result arrives.
                        if (ipaddr.equals(""))
                            jLabel12
                                    .setText("<html><table><tr align='center'><font color=blue>系统环境</font></tr><tr>操作系统："
                                            + osName
                                            + "</tr>"
                                            + "<tr>用户IP：<font color=red>系统获取中...</font></tr></table></html>");
                        else
                            jLabel12
                                    .setText("<html><table><tr align='center'><font color=blue>系统环境</font></tr><tr>操作系统："
                                            + osName
                                            + "</tr>"
                                            + "<tr>用户IP："
                                            + ipaddr
                                            + "</tr></table></html>");
                    }
                }
            }
        }.start();
        // Polls every 10 ms until the second thread has assigned jLabel12, so the caller gets the
        // label once it exists. If the wait is interrupted, the loop ends and the field's current
        // value is returned.
        try
        {
            while (jLabel12 == null)
            {
                Thread.sleep(10);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return jLabel12;
    }

    /**
     * This method initializes jLabel13
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel13()
    {
        if (jLabel13 == null)
        {
            jLabel13 = new JLabel();
            // The text is HTML, so JLabel renders each table row on its own line instead of one
            // long line.
            jLabel13.setText("<html><table><tr align='center'>"
                    + "<font color=blue>测试说明</font>"
                    + "</tr><tr>1、本平台仅提供对中国联通宽带用户的测速服务，其他用户请勿使用</tr>"
                    + "<tr>2、为了确保您的测试环境不影响测速结果的准确性，请关闭当期与网络"
                    + "相关的应用（您的电脑有迅雷、优酷i、QQ、系统更新等正在访问网络，请在测"
                    + "速前关闭此应用程序），并避免家庭环境中使用同一宽带<br>接入服务的其他终端运行上述应用。</tr>"
                    + "<tr>3、各省可根据平台的应用能力自行确定宽带测速的用户范围。</tr>"
                    + "</table></html>");
        }
        return jLabel13;
    }

    /**
     * This method initializes jButton0
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton0()
    {
        // Image-only button: neither border nor content area is painted, so only the icon shows.
        // The listener swaps its icon on hover and release and opens the agreement screen on
        // click.
        if (jButton0 == null)
        {
            jButton0 = new JButton();
            jButton0.setBorderPainted(false);

            // The image path is relative to the working directory, so the client must be started
            // from the folder that holds the image directory.
            ImageIcon image = new ImageIcon("image/btn.png");

            jButton0.setIcon(image);

            jButton0.setContentAreaFilled(false);
            jButton0.setFocusable(false);// 取消外层焦点

            // Two separate listener instances are registered, one for mouse events and one for
            // clicks. ProcessBarListner has no fields, so using one shared instance or two makes
            // no difference.
            jButton0.addMouseListener(new ProcessBarListner());
            jButton0.addActionListener(new ProcessBarListner());
        }
        return jButton0;
    }

    /**
     * 保持与操作系统界面风格一致
     */
    private static void installLnF()
    {

        // Applies the platform's own look and feel. main calls this before creating any component,
        // so every component picks it up. A failure is only printed, and the default look stays.
        try
        {
            String lnfClassname = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(lnfClassname);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method initializes jButton1
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton1()
    {
        // Start button for the test, with sta_01 as the idle image. The listener swaps it for
        // sta_02 while the pointer is over the button.
        if (jButton1 == null)
        {
            jButton1 = new JButton();

            ImageIcon image = new ImageIcon("image/sta_01.png");

            jButton1.setIcon(image);

            jButton1.setContentAreaFilled(false);
            jButton1.setFocusable(false);// 取消外层焦点
            jButton1.setBorderPainted(false);

            jButton1.addMouseListener(new ProcessBarListner());
            jButton1.addActionListener(new ProcessBarListner());
        }
        return jButton1;
    }

    /**
     * This method initializes jButton2
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton2()
    {
        if (jButton2 == null)
        {
            jButton2 = new JButton();
            ImageIcon image = new ImageIcon("image/ext_01.png");
            jButton2.setBorderPainted(false);

            jButton2.setIcon(image);

            jButton2.setContentAreaFilled(false);
            jButton2.setFocusable(false);

            jButton2.addMouseListener(new ProcessBarListner());
            jButton2.addActionListener(new ProcessBarListner());
        }
        return jButton2;
    }

    /**
     * This method initializes jButton3
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton3()
    {
        if (jButton3 == null)
        {
            jButton3 = new JButton();
            ImageIcon image = new ImageIcon("image/stp_01.png");

            jButton3.setIcon(image);

            jButton3.setContentAreaFilled(false);
            jButton3.setBorderPainted(false);
            jButton3.setFocusable(false);// 取消外层焦点

            jButton3.addMouseListener(new ProcessBarListner());
            jButton3.addActionListener(new ProcessBarListner());
            // The stop button starts disabled because no test is running yet. The start handler
            // enables it.
            jButton3.setEnabled(false);// 停止按钮不可用
        }

        return jButton3;
    }

    /**
     * This method initializes jProgressBar0
     * 
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getJProgressBar0()
    {
        if (jProgressBar0 == null)
        {
            // Range 0 to 100, with the percentage string painted on the bar.
            jProgressBar0 = new JProgressBar();
            jProgressBar0.setValue(0);
            jProgressBar0.setBackground(new Color(0, 0, 0));
            jProgressBar0.setOrientation(SwingConstants.HORIZONTAL);
            jProgressBar0.setMinimum(0);
            jProgressBar0.setMaximum(100);

            // 设置是否显示百分比字符串
            jProgressBar0.setStringPainted(true);

            jProgressBar0.setBorderPainted(true);

            // Each value change fires stateChanged, which sets the bar's foreground colour.
            jProgressBar0.addChangeListener(new ProcessBarListner());
        }
        return jProgressBar0;
    }

    /**
     * Sets the look and feel, then builds and shows the frame on the event dispatch thread.
     */
    public static void main(String[] args)
    {
        MainService.installLnF();

        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
                final MainService frame = new MainService();
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

                // The background image goes on the layered pane at the lowest layer, beneath the
                // content pane, and the content pane is made non-opaque so the image shows
                // through. Every later screen change removes this label by index and adds a new
                // one the same way.
                ImageIcon img = new ImageIcon("image/bg_fixed.png");
                JLabel imgLabel = new JLabel(img);
                frame.getLayeredPane().add(imgLabel,
                        new Integer(Integer.MIN_VALUE));
                imgLabel.setBounds(0, 0, img.getIconWidth(),
                        img.getIconHeight());

                Container cp = frame.getContentPane();
                ((JPanel) cp).setOpaque(false);

                ImageIcon image = new ImageIcon("image/logo.gif");
                frame.setIconImage(image.getImage());
                frame.setTitle("湖北联通宽带测速客户端"
                        + ClientVersionUtil.ClientVersion());

                // pack sizes the frame around the content pane's preferred size, here the 830 by
                // 484 set in initComponents. The content area keeps that size and the window grows
                // only by its decorations.
                frame.getContentPane().setPreferredSize(frame.getSize());
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setResizable(false);
                frame.setVisible(true);

                testSwing = frame;
            }
        });

    }

    /**
     * Scroll pane around the license text on the agreement screen.
     */
    private JScrollPane getJScrollPane4()
    {
        if (jScrollPane4 == null)
        {
            jScrollPane4 = new JScrollPane();
            jScrollPane4.setViewportView(getJTextArea1());
        }
        return jScrollPane4;
    }

    /**
     * Reads image/lic.txt once, line by line, into a wrapping, read-only text area. setText runs
     * only after the whole file has been read, so a missing file or a read error leaves the area
     * without text and only prints the exception.
     */
    private JTextArea getJTextArea1()
    {
        if (jTextArea1 == null)
        {
            jTextArea1 = new JTextArea();
            jTextArea1.setLineWrap(true);
            jTextArea1.setEditable(false);
            jTextArea1.setFont(new java.awt.Font("SimSun", 0, 12));// 设置字体。
            File txtFile = new File("image/lic.txt");
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(txtFile));

                StringBuffer sb = new StringBuffer();
                String tempString = null;
                // 一次读入一行，直到读入null为文件结束
                while ((tempString = reader.readLine()) != null)
                {
                    sb.append(tempString);
                    // Every line, including the last, gets "\r\n" appended, so a two-line file
                    // with "a" and "b" becomes "a\r\nb\r\n".
                    sb.append("\r\n");
                }
                jTextArea1.setText(sb.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The reader is closed whether or not reading failed. A failure while closing is
                // printed and ignored.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    reader = null;
                }
            }
        }
        return jTextArea1;
    }

    /**
     * This method initializes jLabel1
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel1()
    {
        if (jLabel1 == null)
        {
            jLabel1 = new JLabel();
            // Style 1 is Font.BOLD, giving a bold 20-point title for the agreement screen.
            jLabel1.setFont(new java.awt.Font("SimSun", 1, 20));
            jLabel1.setText("欢迎来到湖北联通宽带测速客户端");
        }
        return jLabel1;
    }

    /**
     * This method initializes jButton4
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton4()
    {
        // Agree button on the agreement screen; its click starts the user check.
        if (jButton4 == null)
        {
            jButton4 = new JButton();

            ImageIcon image = new ImageIcon("image/agree_01.png");

            jButton4.setIcon(image);

            jButton4.setContentAreaFilled(false);
            jButton4.setFocusable(false);// 取消外层焦点
            jButton4.setBorderPainted(false);

            jButton4.addMouseListener(new ProcessBarListner());
            jButton4.addActionListener(new ProcessBarListner());
        }
        return jButton4;
    }

    /**
     * This method initializes jButton5
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton5()
    {
        // Disagree button; its click returns to the start screen through the same branch as
        // jButton7.
        if (jButton5 == null)
        {
            jButton5 = new JButton();

            ImageIcon image = new ImageIcon("image/noagree_01.png");

            jButton5.setIcon(image);

            jButton5.setContentAreaFilled(false);
            jButton5.setBorderPainted(false);
            jButton5.setFocusable(false);// 取消外层焦点

            jButton5.addMouseListener(new ProcessBarListner());
            jButton5.addActionListener(new ProcessBarListner());
        }
        return jButton5;
    }

    /**
     * This method initializes jLabel2
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel2()
    {
        // Title of the user check screen, shown both while waiting and after a successful check.
        if (jLabel2 == null)
        {
            jLabel2 = new JLabel();
            jLabel2.setFont(new java.awt.Font("SimSun", 1, 20));
            jLabel2.setText("用户信息检测");
        }
        return jLabel2;
    }

    /**
     * This method initializes jButton6
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton6()
    {
        // Continue button on the successful user check screen. Its click goes to the conditions
        // screen or straight to the test screen.
        if (jButton6 == null)
        {
            jButton6 = new JButton();

            ImageIcon image = new ImageIcon("image/goon_01.png");

            jButton6.setIcon(image);

            jButton6.setContentAreaFilled(false);
            jButton6.setFocusable(false);// 取消外层焦点
            jButton6.setBorderPainted(false);

            jButton6.addMouseListener(new ProcessBarListner());
            jButton6.addActionListener(new ProcessBarListner());
        }
        return jButton6;
    }

    private JButton getGoOnButton()
    {
        if (testSpeedGoOnButton == null)
        {
            testSpeedGoOnButton = new JButton();

            ImageIcon image = new ImageIcon("image/goon_01.png");

            testSpeedGoOnButton.setIcon(image);

            testSpeedGoOnButton.setContentAreaFilled(false);
            testSpeedGoOnButton.setFocusable(false);// 取消外层焦点
            testSpeedGoOnButton.setBorderPainted(false);

            testSpeedGoOnButton.addMouseListener(new ProcessBarListner());
            testSpeedGoOnButton.addActionListener(new ProcessBarListner());
        }
        return testSpeedGoOnButton;
    }

    /**
     * This method initializes jLabel3
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel3()
    {
        // Needs userInfo to be set; in this class it is called only in the branch where the check
        // succeeded. A bandwidth of 0.0 is shown as blanks; any other value is followed by "M；",
        // so 4.0 becomes "4.0M；".
        if (jLabel3 == null)
        {
            jLabel3 = new JLabel();
            String bandwidthStr = "  ";
            if (userInfo.getBandwidth() != 0.0)
                bandwidthStr = userInfo.getBandwidth() + "M；";

            jLabel3
                    .setText("<html>"
                            + "用户信息检测完成，（<font color=red>签约带宽："
                            + bandwidthStr
                            + "所属地："
                            + userInfo.getDomain1()
                            + "</font>），在你继续使用测速服务前，请先确认："
                            + "<br>"
                            + "---cpu主频至少为1GHz;"
                            + "<br>"
                            + "---内存至少为1GByte;"
                            + "<br>"
                            + "---操作系统为Windows XP 及以上;"
                            + "<br>"
                            + "---浏览器为Internet Explorer 6.0 及以上版本;"
                            + "<br>"
                            + "---应关闭当前与网络相关的应用，如迅雷等各种下载工具，优酷等各种在线视频播放应用，"
                            + "QQ等各种即时通讯工具及操作系统和各种应用程序的更新及在线升级等，"
                            + "并应同时避免家庭环境中使用同一宽带接入服务的其他终端运行上述应用；"
                            + "<br>"
                            + "---用户终端应通过有线连接接入网络，而不使用WLAN 接入进行速率测试;"
                            + "<br>"
                            + "---用户终端应关闭其他占用终端资源的应用程序，防止CPU 利用率和内存利用率过高而影响测试结果。"
                            + "</html>");

        }
        return jLabel3;
    }

    /**
     * This method initializes jLabel4
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel4()
    {
        // Loading animation shown while the user check runs.
        if (jLabel4 == null)
        {
            jLabel4 = new JLabel();
            ImageIcon image = new ImageIcon("image/loading_user.gif");
            jLabel4.setIcon(image);
        }
        return jLabel4;
    }

    /**
     * This method initializes jLabel5
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel5()
    {
        // Notes and target table for the test screen. The two texts differ only in line breaks:
        // when osName contains "mac" in any letter case, the extra <br> tags in the first cell are
        // left out.
        if (jLabel5 == null)
        {
            jLabel5 = new JLabel();
            if (osName.toLowerCase().indexOf("mac") != -1)//取消'《br》换行'操作
            {
                jLabel5
                        .setText("<html><table width='100%' border='0' cellspacing='0' cellpadding='0' class='Downloadspeed_table1'>"
                                + "<tr><td width='71%' rowspan='6' valign='top'><b>"
                                + "影响测速的因素：</b><br>1.使用单位：下载速率(KByte/s);宽带(Mbps)；单位换算："
                                + "1KByte/s=(8/1024)Mbps;1Byte=8bit(位)，1M=1024K，1Mbps=1Mbps/s=1024kbit/s=128KByte/s"
                                + "2.本功能测试您本机到宽带测速服务器之间实时的平均传输速率，但测速结果会网络链路消耗的影响，"
                                + "因此它与实际结果会存在一定差距。根据经验判断，一般情况下测试结果应能达到链路宽带理论值的80%以上，"
                                + "同时测速结果会受到网络或系统繁忙的影响，因此遇到测速结果不理想，建议你在不同的时间段多次测试"
                                + "</td><td valign='top'><table width='100%' border='0' cellspacing='0' cellpadding='0'"
                                + " class='Downloadspeed_table2'><tr><td><b>订购宽带</b></td>"
                                + "<td><b>测速结果达标值</b></td></tr>"

                                + "<tr><td>1Mbps</td><td>大于等于0.8Mbps</td></tr>"
                                + "<tr><td>2Mbps</td><td>大于等于1.2Mbps</td></tr>"
                                + "<tr><td>4Mbps</td><td>大于等于3.6Mbps</td></tr>"
                                + "<tr><td>10Mbps</td><td>大于等于8Mbps</td></tr>"
                                + "<tr><td>20Mbps</td><td>大于等于16Mbps</td></tr>"
                                + "</table></html>");
            }
            else
            {
                jLabel5
                        .setText("<html><table width='100%' border='0' cellspacing='0' cellpadding='0' class='Downloadspeed_table1'>"
                                + "<tr><td width='71%' rowspan='6' valign='top'><b>"
                                + "影响测速的因素：</b><br>"
                                + "1.使用单位：下载速率(KByte/s);宽带(Mbps)；单位换算："
                                + "1KByte/s=(8/1024)Mbps;1Byte=8bit(位)，1M=1024K，1Mbps=1Mbps/s=1024kbit/s=128KByte/s；<br>"
                                + "2.本功能测试您本机到宽带测速服务器之间实时的平均传输速率，但测速结果会网络链路消耗的影响，"
                                + "因此它与实际结果会存在一定差距。根据经验判断，一般情况下测试结果应能达到链路宽带<br>"
                                + "理论值的80%以上，同时测速结果会受到网络或系统繁忙的影响，因此遇到测速结果不理想，建议"
                                + "<br>你在不同的时间段多次测试"
                                + "</td><td valign='top'><table width='100%' border='0' cellspacing='0' cellpadding='0'"
                                + " class='Downloadspeed_table2'>"
                                + "<tr><td><b>订购宽带</b></td>"
                                + "<td><b>测速结果达标值</b></td></tr>"
                                + "<tr><td>1Mbps</td><td>大于等于0.8Mbps</td></tr>"
                                + "<tr><td>2Mbps</td><td>大于等于1.2Mbps</td></tr>"
                                + "<tr><td>4Mbps</td><td>大于等于3.6Mbps</td></tr>"
                                + "<tr><td>10Mbps</td><td>大于等于8Mbps</td></tr>"
                                + "<tr><td>20Mbps</td><td>大于等于16Mbps</td></tr>"
                                + "</table></html>");
            }

        }
        return jLabel5;
    }

    /**
     * This method initializes jLabel6
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel6()
    {
        // Title of the speed test screen.
        if (jLabel6 == null)
        {
            jLabel6 = new JLabel();
            jLabel6.setFont(new java.awt.Font("SimSun", 1, 20));
            jLabel6.setText("本网下载测速");
        }
        return jLabel6;
    }

    /**
     * This method initializes speedEffectLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getSpeedEffectLabel()
    {
        // Title of the conditions screen built by showSpeedTestEffect.
        if (speedEffectLabel == null)
        {
            speedEffectLabel = new JLabel();
            speedEffectLabel.setFont(new java.awt.Font("SimSun", 1, 20));
            speedEffectLabel.setText("以下环境可能会影响到测速结果");
        }
        return speedEffectLabel;
    }

    /**
     * This method initializes jLabel7
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel7()
    {
        // Initial prompt above the progress bar. The start handler overwrites it, and a revisit
        // keeps the last text because the label is cached.
        if (jLabel7 == null)
        {
            jLabel7 = new JLabel();
            jLabel7.setFont(new java.awt.Font("SimSun", 1, 13));
            jLabel7
                    .setText("<html><font color='rgb(0, 100, 253)'>点击“测速”按钮开始测速</font></html>");
        }
        return jLabel7;
    }

    /**
     * This method initializes jLabel11
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel11()
    {
        // Initial result text; the start handler writes the same text again before each test.
        if (jLabel11 == null)
        {
            jLabel11 = new JLabel();
            jLabel11.setFont(new java.awt.Font("SimSun", 1, 13));
            jLabel11.setText("<html><font color='rgb(0, 100, 253)'>"
                    + "测试结果：<font color=red>未知</font></font></html>");
        }
        return jLabel11;
    }

    /**
     * This method initializes jLabel8
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel8()
    {
        // Notice with a titled border. It appears on the waiting screen and on both failure
        // screens.
        if (jLabel8 == null)
        {
            jLabel8 = new JLabel();
            jLabel8
                    .setText("<html>本客户端仅对中国联通宽带接入用户(ADSL接入用户、小区LAN接入用户和光纤接入用户，不含E顿和绿网用户)"
                            + "提供访问互联网的接入带宽测试服务，其他中国联通接入用户(如无线接入用户等)暂时"
                            + "无法提供测试功能。</html>");
            jLabel8.setBorder(BorderFactory.createTitledBorder(null, "提示",
                    TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION,
                    new java.awt.Font("SimSun", 0, 15), new java.awt.Color(0,
                            70, 213)));
        }
        return jLabel8;
    }

    /**
     * This method initializes jLabel9
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel9()
    {
        // Title used on both failure screens.
        if (jLabel9 == null)
        {
            jLabel9 = new JLabel();
            jLabel9.setFont(new java.awt.Font("SimSun", 1, 20));
            jLabel9.setText("用户信息检测");
        }
        return jLabel9;
    }

    /**
     * This method initializes jLabel10
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel10(String error)
    {
        // Unlike the other getters, this one sets the text on every call, so one label carries
        // either the server's error message or the busy message. The click listener is attached
        // only once, when the label is first created.
        if (jLabel10 == null)
        {
            jLabel10 = new JLabel();
            jLabel10.setFont(new java.awt.Font("SimSun", 1, 15));
            jLabel10.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e)
                {

                    // Opens a link embedded in the error text. The red font wrapper has no double
                    // quotes, so the first quote is the one after href=. For an error of <a
                    // href="U">more</a>, start points at U and end at the "> right after it,
                    // giving U. When start is not below end, nothing opens.
                    String text = jLabel10.getText();
                    String url = "";
                    if (text.contains("<a href="))
                    {
                        int start = text.indexOf("\"") + 1;
                        int end = text.indexOf("\">");
                        if (start < end)
                        {
                            url = text.substring(start, end);
                            OpenUrlWithBrowserUtil.openURL(url);
                        }

                    }
                }
            });
        }
        // The text is replaced on every call, so the latest error wins even when the label is
        // reused from an earlier failure.
        jLabel10.setText("<html><font color=red>" + error + "</font></html>");
        return jLabel10;
    }

    /**
     * This method initializes jButton7
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton7()
    {
        // Back button on the failure screens, using the stop button's images. Its click returns to
        // the start screen.
        if (jButton7 == null)
        {
            jButton7 = new JButton();
            ImageIcon image = new ImageIcon("image/stp_01.png");

            jButton7.setIcon(image);

            jButton7.setContentAreaFilled(false);
            jButton7.setBorderPainted(false);
            jButton7.setFocusable(false);// 取消外层焦点

            jButton7.addActionListener(new ProcessBarListner());
        }
        return jButton7;
    }

    /**
     * This method initializes jLabel14
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel14()
    {
        // Red waiting message on the user check screen.
        if (jLabel14 == null)
        {
            jLabel14 = new JLabel();
            jLabel14
                    .setText("<html><font color=red>正在检测用户信息，请稍后...</font></html>");
        }
        return jLabel14;
    }

    /**
     * This method initializes jLabel15
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabel15()
    {
        if (jLabel15 == null)
        {
            jLabel15 = new JLabel();
            jLabel15
                    .setBorder(BorderFactory.createTitledBorder(null, "",
                            TitledBorder.LEADING, TitledBorder.BELOW_TOP,
                            new java.awt.Font("SimSun", 0, 12),
                            new java.awt.Color(0, 70, 213)));
        }
        return jLabel15;
    }

    /**
     * Builds the gauge once, and only after userInfo exists. Before that it returns the field as
     * it is. The scale follows the subscribed bandwidth.
     */
    private TestSpeed getTestSpeed0()
    {
        if (testSpeed0 == null && userInfo != null)
        {
            testSpeed0 = new TestSpeed();
            double bandValue;
            // A bandwidth of 0 falls back to 20, which takes the branch above 10 and gives major 2
            // and minor 0.2.
            if (userInfo.getBandwidth() == 0)
                bandValue = 20;
            else
                bandValue = userInfo.getBandwidth();
            // Below 5, for example 4, the ticks are 0.5 and 0.05. From 5 to 10 inclusive, for
            // example 8, they are 1 and 0.1. Above 10, a tenth of the bandwidth sets the major
            // tick.
            if (bandValue < 5)
            {
                testSpeed0.setMajor(0.5);
                testSpeed0.setMinor(0.05);
            }
            else if (bandValue >= 5 && bandValue <= 10)
            {
                testSpeed0.setMajor(1);
                testSpeed0.setMinor(0.1);
            }
            else if (bandValue > 10)
            {
                // For example, 150 gives a major of 15 and a minor of 1.5.
                testSpeed0.setMajor(Math.round(bandValue / 10));
                // Math.round rounds the tenth before the minor tick is derived. So 12 gives major
                // 1 and minor 0.1, and 25 gives 2.5 rounded to 3, with minor 0.3.
                testSpeed0.setMinor(Math.round(bandValue / 10) / 10.0);
            }
            // The gauge's upper end is the bandwidth itself. The shown value starts at "0", and
            // the start button resets it to "0" again.
            testSpeed0.setTo(bandValue);
            testSpeed0.setType("ring250");
            testSpeed0.setUnit("Mbps");
            testSpeed0.setValue("0");
        }
        return testSpeed0;
    }

    /**
     * Builds a new tab set on every call. Each of the three tabs follows the same rule: when its
     * isSuccess check fails, a tab with a centred failure note is added. When the check succeeds,
     * a table tab is added only if its condition holds; otherwise that tab is left out.
     */
    private JTabbedPane getTabbedPane()
    {
        ImageIcon img1 = new ImageIcon("image/logo.gif");
        ImageIcon img2 = new ImageIcon("image/logo.gif");
        ImageIcon img3 = new ImageIcon("image/logo.gif");
        JTabbedPane book = new JTabbedPane();
        // LAN tab: a successful check with an empty address list adds no tab at all.
        if (GainComputerInfoService.isSuccess("ipAndMac"))
        {
            List<LocalNetworkIpAndMac> localNetworkInfo = GainComputerInfoService
                    .getLocalNetworkInfo();
            if (localNetworkInfo.size() > 0)
                book.addTab("同一局域网内ip列表", img1,
                        getIpListScrollPane(localNetworkInfo), "同一局域网内ip列表");
        }
        else
            book.addTab("同一局域网内ip列表", img1, new JLabel("获取局域网列表失败！",
                    JLabel.CENTER), "同一局域网内ip列表");
        // Processes tab: the full process list is narrowed to names found as keys in the search
        // map. Each match is paired with the program name the map gives for it. The tab appears
        // only if at least one process matched.
        if (GainComputerInfoService.isSuccess("cpuAndMemory"))
        {
            List<ProcessUseInfo> processUseInfos = GainComputerInfoService
                    .getSpeedEffectProcessInfo(GainComputerInfoService
                            .getAllProcessStr());
            if (processUseInfos.size() > 0)
            {
                Map<String, String> processMap = GainComputerInfoService
                        .getSearchmap();
                List<EffectSpeedProcessInfo> effectProcesses = new ArrayList<EffectSpeedProcessInfo>();
                for (ProcessUseInfo process : processUseInfos)
                {
                    String pro = process.getProcessname();
                    if (GainComputerInfoService.mapContainsKey(processMap, pro))
                    {
                        EffectSpeedProcessInfo effProcess = new EffectSpeedProcessInfo();
                        effProcess.setProcessName(pro);
                        effProcess.setProgramName(GainComputerInfoService
                                .getMapValueByKey(processMap, pro));
                        effectProcesses.add(effProcess);
                    }
                }
                if (effectProcesses.size() > 0)
                    book.addTab("影响测速程序", img2, getAppScrollPane(effectProcesses),
                            "影响测速程序");
            }
        }
        else
            book.addTab("影响测速程序", img2, new JLabel("获取系统应用程序失败！",
                    JLabel.CENTER), "影响测速程序");
        // CPU tab: it needs the check to succeed, usage figures to be present, some user
        // processes, and CPU or memory use above 80. Exactly 80 does not qualify.
        if (GainComputerInfoService.isSuccess("cpuAndMemory"))
        {
            List<ProcessUseInfo> processUseInfos = GainComputerInfoService
                    .getUserProcessInfo();
            CpuAndMemoryUseInfo cpuAndMemoryUseInfo = GainComputerInfoService
                    .getCpuAndMemoryInfo();
            if (cpuAndMemoryUseInfo != null)
            {
                // Rates arrive as strings such as "85%". Stripping the percent sign and parsing
                // gives 85, which is above 80 and shows the tab.
                int cpu = Integer.parseInt(cpuAndMemoryUseInfo.getCpurate()
                        .replaceAll("%", ""));
                int memory = Integer.parseInt(cpuAndMemoryUseInfo
                        .getMemoryrate().replaceAll("%", ""));
                if (processUseInfos.size() > 0 && (cpu > 80 || memory > 80))
                {
                    book.addTab("CPU和内存使用情况", img3,
                            getCpuUseScrollPane(processUseInfos), "CPU和内存使用情况");
                }

            }
        }
        else
            book.addTab("CPU和内存使用情况", img3, new JLabel("获取CPU和内存使用情况失败！",
                    JLabel.CENTER), "CPU和内存使用情况");
        return book;
    }

    /**
     * Builds the read-only table once. Later calls return the cached pane and ignore the list
     * passed in.
     */
    private JScrollPane getIpListScrollPane(
            List<LocalNetworkIpAndMac> localNetworkInfo)
    {
        if (ipListScrollPane == null)
        {
            String[] col = { "IP地址", "MAC地址" };
            // One row per list entry, with the IP in column 0 and the MAC in column 1.
            String[][] row = new String[localNetworkInfo.size()][2];
            for (int i = 0; i < localNetworkInfo.size(); i++)
            {
                row[i][0] = localNetworkInfo.get(i).getIp();
                row[i][1] = localNetworkInfo.get(i).getMac();
            }
            JTable table = new JTable(row, col) {
                private static final long serialVersionUID = 1L;

                // Returning false for every cell keeps the table read-only.
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            };
            setTableStyle(table);
            ipListScrollPane = new JScrollPane(table);
            // Paints the viewport area below the last row white, so a short table shows white
            // under its rows.
            ipListScrollPane.getViewport().setBackground(Color.white);

        }
        return ipListScrollPane;
    }

    /**
     * Applies the same grey palette to the body, grid and header of all three tables.
     */
    private void setTableStyle(JTable table)
    {
        table.setBackground(new Color(230, 230, 230));
        table.setForeground(new Color(0, 0, 0));

        // 设置表格边框颜色
        table.setGridColor(new Color(100, 100, 100));
        // 设置表格头
        JTableHeader tableH = table.getTableHeader();
        // 设置标题栏背景色
        tableH.setBackground(new Color(200, 200, 200));
        // 设置标题栏前景色
        tableH.setForeground(new Color(0, 0, 0));
    }

    /**
     * Same caching as the LAN table: the first list passed in fixes the rows for all later calls.
     */
    private JScrollPane getAppScrollPane(List<EffectSpeedProcessInfo> effectProcesses)
    {
        if (appScrollPane == null)
        {
            String[] col = { "进程名", "程序名称" };
            String[][] row = new String[effectProcesses.size()][2];
            for (int i = 0; i < effectProcesses.size(); i++)
            {
                row[i][0] = effectProcesses.get(i).getProcessName();
                row[i][1] = effectProcesses.get(i).getProgramName();
            }
            JTable table1 = new JTable(row, col) {
                private static final long serialVersionUID = 1L;

                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            };
            setTableStyle(table1);
            appScrollPane = new JScrollPane(table1);
            appScrollPane.getViewport().setBackground(Color.white);

        }
        return appScrollPane;
    }

    /**
     * Same caching as the other tables, with three columns: process name, CPU use, and memory
     * converted for display.
     */
    private JScrollPane getCpuUseScrollPane(List<ProcessUseInfo> processUseInfos)
    {
        if (cpuUseScrollPane == null)
        {
            String[] col = { "进程名", "CPU占用", "内存占用" };
            String[][] row = new String[processUseInfos.size()][3];
            for (int i = 0; i < processUseInfos.size(); i++)
            {
                row[i][0] = processUseInfos.get(i).getProcessname();
                row[i][1] = processUseInfos.get(i).getProcesscpu();
                // The memory figure goes through transBitsToKbits before it is put in the cell.
                row[i][2] = GainComputerInfoService
                        .transBitsToKbits(processUseInfos.get(i)
                                .getProcessmemory());
            }
            JTable table1 = new JTable(row, col) {
                private static final long serialVersionUID = 1L;

                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            };
            setTableStyle(table1);
            cpuUseScrollPane = new JScrollPane(table1);
            cpuUseScrollPane.getViewport().setBackground(Color.white);

        }
        return cpuUseScrollPane;
    }

    /**
     * Replaces the current screen with the speed test screen: a new background, then the notes,
     * title, start, stop and exit buttons, progress bar, gauge, and status and result labels.
     * Cached components come back in their last state, such as the gauge value and the label
     * texts.
     */
    private void startSpeedTest()
    {
        // Index 1 of the layered pane is the current background label. JLayeredPane lists children
        // from the highest layer down, so the content pane comes first and the label on the lowest
        // layer follows it. Each screen change removes one label and adds one, so exactly one
        // stays.
        testSwing.getLayeredPane().remove(1);
        ImageIcon img = new ImageIcon("image/websiteAgreementbg_2.gif");
        JLabel imgLabel = new JLabel(img);
        testSwing.getLayeredPane().add(imgLabel,
                new Integer(Integer.MIN_VALUE));

        imgLabel.setBounds(0, 0, img.getIconWidth(), img.getIconHeight());

        ((JPanel) testSwing.getContentPane()).setOpaque(false);

        // Clearing first keeps the new widgets from being laid over the previous screen's
        // components.
        testSwing.getContentPane().removeAll(); // 移除之前所有的Components

        this.add(getJLabel5(), new Constraints(new Leading(54, 758, 10, 10),
                new Leading(280, 205, 10, 10)));
        this.add(getJLabel6(), new Constraints(new Leading(352, 145, 10, 10),
                new Leading(12, 55, 12, 12)));
        this.add(getJButton1(), new Constraints(new Leading(210, 110, 10, 10),
                new Leading(260, 50, 12, 12)));
        this.add(getJButton3(), new Constraints(new Leading(300, 110, 12, 12),
                new Leading(260, 50, 12, 12)));
        this.add(getJButton2(), new Constraints(new Leading(390, 110, 10, 10),
                new Leading(260, 50, 12, 12)));
        this.add(getJProgressBar0(), new Constraints(new Leading(49, 539, 10,
                10), new Leading(174, 40, 12, 12)));
        this.add(getTestSpeed0(), new Constraints(new Leading(585, 223, 12, 12),
                new Leading(113, 151, 12, 12)));
        this.add(getJLabel7(), new Constraints(new Leading(49, 556, 12, 12),
                new Leading(138, 33, 10, 10)));
        this.add(getJLabel11(), new Constraints(new Leading(49, 556, 12, 12),
                new Leading(215, 60, 10, 10)));

        // The components are added after the frame is shown, so validate lays them out and repaint
        // draws them.
        testSwing.getContentPane().validate();
        testSwing.getContentPane().repaint();
    }

    /**
     * Conditions screen: a title, the tabs from getTabbedPane and a continue button. It uses the
     * same background image as the agreement screen.
     */
    private void showSpeedTestEffect()
    {
        testSwing.getLayeredPane().remove(1);
        ImageIcon img = new ImageIcon("image/websiteAgreementbg.gif");
        JLabel imgLabel = new JLabel(img);
        testSwing.getLayeredPane().add(imgLabel,
                new Integer(Integer.MIN_VALUE));

        imgLabel.setBounds(0, 0, img.getIconWidth(), img.getIconHeight());

        ((JPanel) testSwing.getContentPane()).setOpaque(false);

        testSwing.getContentPane().removeAll(); // 移除之前所有的Components

        this.add(getSpeedEffectLabel(), new Constraints(
                new Leading(260, 400, 10, 10), new Leading(12, 55, 12, 12)));
        // The tab set is rebuilt each time this screen opens, but the table panes inside the tabs
        // are cached.
        this.add(getTabbedPane(), new Constraints(
                new Leading(20, 790, 10, 10), new Leading(85, 334, 12, 12)));
        this.add(getGoOnButton(), new Constraints(
                new Leading(352, 145, 10, 10), new Leading(420, 55, 12, 12)));

        testSwing.getContentPane().validate();
        testSwing.getContentPane().repaint();
    }

    /**
     * One handler type for every button and the progress bar. Each method compares the event
     * source with the fields and acts only on a match, so a new button needs a branch here as well
     * as registration in its getter.
     */
    class ProcessBarListner implements ActionListener, ChangeListener,
            MouseListener
    {
        /**
         * Only the progress bar is registered for change events, and each change sets its
         * foreground colour.
         */
        public void stateChanged(ChangeEvent e)
        {
            if (e.getSource() == jProgressBar0)
            {
                jProgressBar0.setForeground(new Color(120, 200, 250));
            }
        }

        /**
         * Drives the screen sequence. jButton0 opens the agreement, jButton4 runs the user check,
         * jButton6 or testSpeedGoOnButton opens the test screen, jButton1 and jButton3 start and
         * stop a test, jButton5 and jButton7 go back, and jButton2 exits. The tests are separate
         * ifs, but each event has one source, so at most one branch runs.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Agreement screen: license text, welcome title, and agree and disagree buttons.
            if (e.getSource() == jButton0)
            {
                testSwing.getLayeredPane().remove(1);
                ImageIcon img = new ImageIcon("image/websiteAgreementbg.gif");
                JLabel imgLabel = new JLabel(img);
                testSwing.getLayeredPane().add(imgLabel,
                        new Integer(Integer.MIN_VALUE));

                imgLabel.setBounds(0, 0, img.getIconWidth(),
                        img.getIconHeight());

                ((JPanel) testSwing.getContentPane()).setOpaque(false);

                testSwing.getContentPane().removeAll(); // 移除之前所有的Components

                // Adds directly to the content pane, the same pane that add reaches through the
                // frame.
                testSwing.getContentPane().add(
                        getJScrollPane4(),
                        new Constraints(new Leading(30, 771, 10, 10),
                                new Leading(92, 330, 10, 10)));
                testSwing.getContentPane().add(
                        getJLabel1(),
                        new Constraints(new Leading(252, 352, 10, 10),
                                new Leading(15, 42, 10, 10)));
                testSwing.getContentPane().add(
                        getJButton4(),
                        new Constraints(new Leading(260, 153, 10, 10),
                                new Leading(432, 10, 10)));
                testSwing.getContentPane().add(
                        getJButton5(),
                        new Constraints(new Leading(423, 153, 10, 10),
                                new Leading(432, 10, 10)));
                testSwing.getContentPane().validate();
                testSwing.getContentPane().repaint();
            }

            // The user check runs on two threads: one shows the waiting screen and performs the
            // lookup, and the other waits for the result and builds the outcome screen.
            if (e.getSource() == jButton4)
            {
                // Reset before either thread starts, so the poller waits for this lookup and not
                // for a result left from an earlier attempt.
                waitfor = 0;
                new Thread() {
                    public void run()
                    {
                        // The background is not swapped, so the waiting screen keeps the agreement
                        // screen's image.
                        testSwing.getContentPane().removeAll();
                        add(getJLabel2(), new Constraints(new Leading(352, 145,
                                10, 10), new Leading(12, 55, 12, 12)));
                        add(getJLabel8(), new Constraints(new Leading(82, 681,
                                10, 10), new Leading(238, 73, 10, 10)));
                        add(getJLabel4(), new Constraints(
                                new Leading(252, 486, 12, 12), new Leading(26,
                                        227, 10, 10)));
                        add(getJLabel14(), new Constraints(
                                new Leading(340, 168, 10, 10), new Leading(180,
                                        23, 12, 12)));
                        testSwing.getContentPane().validate();
                        testSwing.getContentPane().repaint();
                        try
                        {
                            // Waits one second with the waiting screen showing before calling the
                            // service.
                            Thread.sleep(1000);
                            // Sends the ipaddr and port found on the start screen; if that lookup
                            // failed, the string "error" is sent as the IP.
                            userInfo = new WsUserClient().getUserInfo(ipaddr,
                                    port);
                            logger.info(userInfo);
                            // Set only after userInfo has been stored, so a poller that reads 1
                            // also sees the new userInfo.
                            waitfor = 1;
                        }
                        catch (Exception e)
                        {
                            // On an exception userInfo keeps its previous value, which may come
                            // from an earlier attempt. waitfor 2 still sends the poller to the
                            // busy message.
                            waitfor = 2;
                            e.printStackTrace();
                        }
                    }
                }.start();

                // Polls once a second, so the outcome screen can appear up to a second after the
                // lookup ends.
                new Thread() {
                    public void run()
                    {
                        try
                        {
                            while (waitfor == 0)
                            {// 判断是否已从服务器获取用户信息，如果获取完毕继续，否则等待
                                Thread.sleep(1000);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The local checks run only after a successful lookup and before the
                        // outcome screen is built, so they have finished before the continue
                        // button can be clicked. The elapsed milliseconds of the LAN check are
                        // printed.
                        if (userInfo != null && userInfo.isSuc())
                        {
                            // 局域网ip和mac 和程序繁忙情况和cpu内存使用情况检测
                            Date start = new Date();
                            GainComputerInfoService.checkLocalIpAndMacStr();
                            Date end = new Date();
                            System.out.println(end.getTime() - start.getTime());
                            GainComputerInfoService.checkSpeedEffectStr();
                            GainComputerInfoService.checkAllProcessStr();
                        }
                        testSwing.getContentPane().removeAll();
                        // getJLabel3 builds jLabel3 only while it is null. Clearing it here makes
                        // the label be rebuilt from the userInfo just fetched, not from an earlier
                        // attempt.
                        jLabel3 = null;
                        // There are three outcomes. A successful, permitted user gets the details
                        // and continue. A lookup that returned but refused the test shows the
                        // server's error message with back. A missing user or a failed lookup
                        // shows a fixed busy message with back.
                        if (userInfo != null && waitfor != 2)
                        {
                            if (userInfo.isSuc() && userInfo.isCanTest())// 判断用户信息是否符合进行测速的要求，否则显示用户信息无法达到测试要求的提示
                            {
                                add(getJLabel2(),
                                                new Constraints(new Leading(
                                                        352, 145, 10, 10),
                                                        new Leading(12, 55, 12,
                                                                12)));
                                add(
                                        getJLabel3(),
                                        new Constraints(
                                                new Leading(178, 486, 10, 10),
                                                new Leading(76, 227, 10, 10)));
                                add(
                                        getJButton6(),
                                        new Constraints(
                                                new Leading(372, 112, 10, 10),
                                                new Leading(346, 51, 10, 10)));
                            }
                            else
                            {
                                add(
                                        getJLabel9(),
                                        new Constraints(new Leading(352, 145,
                                                10, 10), new Leading(12, 55, 12,
                                                12)));
                                add(
                                        getJLabel10(userInfo.getErrorMessage()),
                                        new Constraints(new Leading(308, 486,
                                                10, 10), new Leading(76, 227,
                                                10, 10)));
                                add(
                                        getJButton7(),
                                        new Constraints(
                                                new Leading(552, 112, 10, 10),
                                                new Leading(346, 31, 10, 10)));
                                add(
                                        getJLabel8(),
                                        new Constraints(new Leading(82, 681,
                                                10, 10), new Leading(238, 73,
                                                10, 10)));
                            }
                        }
                        else
                        {
                            add(
                                    getJLabel9(),
                                    new Constraints(new Leading(352, 145, 10,
                                            10), new Leading(12, 55, 12, 12)));
                            // getJLabel10 overwrites any earlier error text with this message.
                            add(
                                    getJLabel10("很抱歉，服务器正繁忙，请稍后再试。"),
                                    new Constraints(new Leading(270, 486, 10, 10),
                                            new Leading(36, 227, 10, 10)));
                            add(
                                    getJButton7(),
                                    new Constraints(new Leading(352, 112, 10,
                                            10), new Leading(346, 31, 10, 10)));
                            add(
                                    getJLabel8(),
                                    new Constraints(new Leading(82, 681, 10, 10),
                                            new Leading(238, 73, 10, 10)));
                        }
                        testSwing.getContentPane().validate();
                        testSwing.getContentPane().repaint();

                    }
                }.start();
            }

            // Starting a test resets the bar and gauge to 0, swaps which of start and stop is
            // enabled, resets both labels, and then starts a new QSEngine. Each click creates its
            // own engine.
            if (e.getSource() == jButton1)
            {
                jProgressBar0.setValue(0);
                jProgressBar0.repaint();
                testSpeed0.setValue("0");
                testSpeed0.validate();
                testSpeed0.repaint();
                // 禁用"开始测速"
                jButton1.setEnabled(false);
                // 启用"停止测速"
                jButton3.setEnabled(true);

                jLabel7
                        .setText("<html><font color=red>正在准备开始测速...</font></html>");

                jLabel11.setText("<html><font color='rgb(0, 100, 253)'>"
                        + "测试结果：<font color=red>未知</font></font></html>");
                QSEngine qs = new QSEngine();

                qs.startTest(); // 开始测试
            }
            if (e.getSource() == jButton3)
            {
                // Stop signals the running test through the static DLListener.clickStop flag and
                // restores the buttons right away, without waiting for the test to end.
                DLListener.clickStop = true;
                // 启用"开始测速"
                jButton1.setEnabled(true);
                // 禁用"停止测速"
                jButton3.setEnabled(false);
            }
            // Goes straight to the test screen when isNotShowEffectProcessView is true; otherwise
            // it shows the conditions screen first.
            if (e.getSource() == jButton6)
            {
                if (GainComputerInfoService.isNotShowEffectProcessView())
                {
                    startSpeedTest();
                }
                else
                {
                    showSpeedTestEffect();
                }
            }
            if (e.getSource() == testSpeedGoOnButton)
            {
                startSpeedTest();
            }
            // Back to the start screen with the cached start button and notes. ipaddr is already
            // set by now, so getJLabel12 returns the existing label without a new IP lookup.
            if (e.getSource() == jButton5 || e.getSource() == jButton7)
            {
                testSwing.getLayeredPane().remove(1);
                testSwing.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

                ImageIcon img = new ImageIcon("image/bg_fixed.png");
                JLabel imgLabel = new JLabel(img);
                testSwing.getLayeredPane().add(imgLabel,
                        new Integer(Integer.MIN_VALUE));
                imgLabel.setBounds(0, 0, img.getIconWidth(),
                        img.getIconHeight());

                Container cp = testSwing.getContentPane();
                ((JPanel) cp).setOpaque(false);

                testSwing.getContentPane().removeAll();
                add(getJButton0(), new Constraints(new Leading(372, 125, 10, 10),
                        new Leading(228, 50, 10, 10)));

                add(getJLabel13(), new Constraints(new Leading(430, 379, 10, 10),
                        new Leading(278, 156, 10, 10)));
                add(getJLabel12(), new Constraints(new Leading(153, 338, 10, 10),
                        new Leading(278, 107, 10, 10)));

                testSwing.getContentPane().validate();
                testSwing.getContentPane().repaint();
            }
            if (e.getSource() == jButton2)
            {
                // Ends the whole process with status -1.
                System.exit(-1);
            }
        }

        public void mouseClicked(MouseEvent e)
        {

        }

        public void mousePressed(MouseEvent e)
        {

        }

        /**
         * Puts the idle image back after a press, so a button released while the pointer is still
         * over it shows its normal icon.
         */
        public void mouseReleased(MouseEvent e)
        {
            if (e.getSource() == jButton0)
            {
                ImageIcon image = new ImageIcon("image/btn.png");
                jButton0.setIcon(image);
            }
            if (e.getSource() == jButton1)
            {
                ImageIcon image = new ImageIcon("image/sta_01.png");
                jButton1.setIcon(image);
            }
            if (e.getSource() == jButton2)
            {
                ImageIcon image = new ImageIcon("image/ext_01.png");
                jButton2.setIcon(image);
            }
            if (e.getSource() == jButton3)
            {
                ImageIcon image = new ImageIcon("image/stp_01.png");
                jButton3.setIcon(image);
            }
            if (e.getSource() == jButton4)
            {
                ImageIcon image = new ImageIcon("image/agree_01.png");
                jButton4.setIcon(image);
            }
            if (e.getSource() == jButton5)
            {
                ImageIcon image = new ImageIcon("image/noagree_01.png");
                jButton5.setIcon(image);
            }
            if (e.getSource() == jButton6)
            {
                ImageIcon image = new ImageIcon("image/goon_01.png");
                jButton6.setIcon(image);
            }
            if (e.getSource() == jButton7)
            {
                ImageIcon image = new ImageIcon("image/stp_01.png");
                jButton7.setIcon(image);
            }
        }

        /**
         * Hover shows the _02 image for each button. mouseExited and mouseReleased put back the
         * _01 image, or btn.png for the start button.
         */
        public void mouseEntered(MouseEvent e)
        {
            if (e.getSource() == jButton0)
            {
                ImageIcon image = new ImageIcon("image/btn2.png");
                jButton0.setIcon(image);
            }
            if (e.getSource() == jButton1)
            {
                ImageIcon image = new ImageIcon("image/sta_02.png");
                jButton1.setIcon(image);
            }
            if (e.getSource() == jButton3)
            {
                ImageIcon image = new ImageIcon("image/stp_02.png");
                jButton3.setIcon(image);
            }
            if (e.getSource() == jButton2)
            {
                ImageIcon image = new ImageIcon("image/ext_02.png");
                jButton2.setIcon(image);
            }
            if (e.getSource() == jButton4)
            {
                ImageIcon image = new ImageIcon("image/agree_02.png");
                jButton4.setIcon(image);
            }
            if (e.getSource() == jButton5)
            {
                ImageIcon image = new ImageIcon("image/noagree_02.png");
                jButton5.setIcon(image);
            }
            if (e.getSource() == jButton6)
            {
                ImageIcon image = new ImageIcon("image/goon_02.png");
                jButton6.setIcon(image);
            }
            if (e.getSource() == jButton7)
            {
                ImageIcon image = new ImageIcon("image/stp_02.png");
                jButton7.setIcon(image);
            }
            if (e.getSource() == testSpeedGoOnButton)
            {
                ImageIcon image = new ImageIcon("image/goon_02.png");
                testSpeedGoOnButton.setIcon(image);
            }
        }

        /**
         * Mirrors mouseEntered, restoring each button's idle image when the pointer leaves it.
         */
        public void mouseExited(MouseEvent e)
        {
            if (e.getSource() == jButton0)
            {
                ImageIcon image = new ImageIcon("image/btn.png");
                jButton0.setIcon(image);
            }
            if (e.getSource() == jButton1)
            {
                ImageIcon image = new ImageIcon("image/sta_01.png");
                jButton1.setIcon(image);
            }
            if (e.getSource() == jButton2)
            {
                ImageIcon image = new ImageIcon("image/ext_01.png");
                jButton2.setIcon(image);
            }
            if (e.getSource() == jButton3)
            {
                ImageIcon image = new ImageIcon("image/stp_01.png");
                jButton3.setIcon(image);
            }
            if (e.getSource() == jButton4)
            {
                ImageIcon image = new ImageIcon("image/agree_01.png");
                jButton4.setIcon(image);
            }
            if (e.getSource() == jButton5)
            {
                ImageIcon image = new ImageIcon("image/noagree_01.png");
                jButton5.setIcon(image);
            }
            if (e.getSource() == jButton6)
            {
                ImageIcon image = new ImageIcon("image/goon_01.png");
                jButton6.setIcon(image);
            }
            if (e.getSource() == jButton7)
            {
                ImageIcon image = new ImageIcon("image/stp_01.png");
                jButton7.setIcon(image);
            }
            if (e.getSource() == testSpeedGoOnButton)
            {
                ImageIcon image = new ImageIcon("image/goon_01.png");
                testSpeedGoOnButton.setIcon(image);
            }
        }
    }

}
