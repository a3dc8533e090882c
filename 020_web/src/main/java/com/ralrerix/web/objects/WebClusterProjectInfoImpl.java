package com.ralrerix.web.objects;

/**
 * <p>This is a class that contains information about the way a project
 * is loaded across the cluster.</p>
 * 
 */
class WebClusterProjectInfoImpl implements WebClusterProjectInfo {

   /**
    * Plain values filled once while parsing; nothing here changes them afterwards.
    */
   private int projectVersion;
   private int loginCount;
   private int jobCount;
   
   /**
    * May be a per-member copy of the project, so its status reflects the member it was parsed for.
    */
   private WebProjectInstance project;
   
   
   WebClusterProjectInfoImpl() {
   }
   
   void setLoginCount(int loginCount) {
      this.loginCount=loginCount;
   }
   void setJobcount(int jobCount) {
      this.jobCount=jobCount;
   }
   void setProjectVersion(int projectVersion) {
      this.projectVersion=projectVersion;
   }
   void setProject(WebProjectInstance project) {
      this.project=project;
   }

   
    /**
     * Retrieves the number of current jobs.
     * @webproperty
     */
    public int getJobCount() {
        return jobCount;
    }


    /**
     * Retrieves the number of current logins.
     * @webproperty
     */
    public int getLoginCount() {
        return loginCount;

    }

    /**
     * Retrieves the version of the loaded project.
     * @webproperty
     */
    public int getProjectVersion() {
        return projectVersion;

    }

    /**
     * This method returns the project object.
     * @webrelationship
     */
    public WebProjectInstance getProject() {
        return project;
    }


}
