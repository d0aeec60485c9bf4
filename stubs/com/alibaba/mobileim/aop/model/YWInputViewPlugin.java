// Stand-in for the IM SDK's YWInputViewPlugin (com.alibaba.mobileim.aop.model): an entry of the reply bar's "+" panel
// (the stand-in's reply bar has none).
package com.alibaba.mobileim.aop.model;

public class YWInputViewPlugin {
}
