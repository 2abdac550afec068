package com.zaltatro.common.player.command;

import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 命令执行类
 */
public class CommandExecutor {
	/**
	 * 执行命令
	 * @param cmdarray 命令集
	 * @param workdirectory 工作目录
	 * @return 命令执行所产生的文本数据
	 * @throws IOException
	 */
	public synchronized String execute(String[] cmdarray,String workdirectory) throws IOException{
		// Returned empty when the process cannot start, since that exception is caught and printed
		// here.
		String cmd_output="";
		InputStream in=null;
		try {
			ProcessBuilder builder = new ProcessBuilder(cmdarray);
			if(workdirectory!=null){
				builder.directory(new PathFile(workdirectory));
			}
			// Error output is merged into standard output, so the single copy captures both.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			in = process.getInputStream();

			ByteArrayOutputStream cmd_bytes = new ByteArrayOutputStream();
			// Reads until end of stream, so the call blocks until the process closes its output.
			IoUtils.copy(in, cmd_bytes);
			cmd_output = cmd_bytes.toString();
			in.close();
			return cmd_output;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return cmd_output;
	}
}
