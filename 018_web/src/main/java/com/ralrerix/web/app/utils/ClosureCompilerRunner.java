package com.ralrerix.web.app.utils;

import com.google.javascript.jscomp.CommandLineRunner;

import java.io.IOException;

/**
 * Runs the JavaScript compiler with its command line arguments, for example "--js", "--js_output_file"
 * and "--warning_level=QUIET", inside the running JVM.
 */
public class ClosureCompilerRunner extends CommandLineRunner {

    private ClosureCompilerRunner(String[] args) {
        super(args);
    }

    /**
     * @return 0 when the files were compiled, the number of errors when there were some, -1 when the
     *         arguments were not valid
     */
    public static int runClosureCompiler(String[] args) throws IOException {
        ClosureCompilerRunner runner = new ClosureCompilerRunner(args);
        if (!runner.shouldRunCompiler()) {
            return -1;
        }
        return runner.doRun();
    }
}
